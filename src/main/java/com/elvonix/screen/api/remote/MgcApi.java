/*
 * Builds form-parameter requests for a remote HTTP service and posts them through ApiHttpClient,
 * one static method per call, handing the reply to the caller's AsyncHttpResponseHandler. Most
 * methods fill a RequestParams with fixed keys and pass a relative path. A few leave out blank
 * optional values, and some build an id into the path. The only state kept here is the static
 * handler used by the no-argument defaultLogin, which copies cookies into AppContext and
 * HttpConfig and then saves or clears login info from the parsed User. Detail requests for news,
 * video and vision also call addClick, and getAppDetailSettingIntent opens a settings screen
 * instead of making a request.
 */
package com.elvonix.screen.api.remote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvonix.screen.AppContext;
import com.elvonix.screen.api.ApiHttpClient;
import com.elvonix.screen.bean.User;
import com.elvonix.screen.util.CyptoUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.kymjs.kjframe.http.HttpConfig;

/**
 * API客户端接口：全站接口
 * 
 */
@SuppressWarnings("unused")

public class MgcApi {

    /**
     * Shared, static response handler used only by the no-argument defaultLogin, so one instance
     * serves every background re-login. On success it first copies the HTTP client's cookies into
     * app storage and then parses the body as a User. Callers of defaultLogin() get no callback of
     * their own.
     */
    private static final AsyncHttpResponseHandler mDefaultLoginHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
            try {
                AsyncHttpClient httpClient = ApiHttpClient.getHttpClient();
                // 保存cookie
                CookieStore cookieStore = (CookieStore) httpClient.getHttpContext()
                        .getAttribute(ClientContext.COOKIE_STORE);
                // The cookie string is built as name=value pairs, each followed by a semicolon.
                // For example, cookies a=1 and b=2 give "a=1;b=2;". An empty store gives the empty
                // string, which is still saved.
                if (cookieStore != null) {
                    String tmpcookies = "";
                    for (Cookie c : cookieStore.getCookies()) {
                        tmpcookies += (c.getName() + "=" + c.getValue()) + ";";
                    }
                    // 保存cookie到缓存
                    AppContext.getInstance().setProperty("cookie", tmpcookies);
                    // This must come after setProperty: it reads the cookie back from AppContext
                    // and installs it on ApiHttpClient, so later requests carry the value just
                    // stored.
                    ApiHttpClient.setCookie(ApiHttpClient.getCookie(AppContext.getInstance()));
                    // Also sets the static cookie field of the kjframe HttpConfig, so requests
                    // made through that library carry the same cookies.
                    HttpConfig.sCookie = tmpcookies;
                }
                // Json数据转javabean
                ObjectMapper objectMapper = new ObjectMapper();
                // Jackson throws here if the body is not JSON that maps to User. By default it
                // also throws on fields that User does not declare, and any such throw lands in
                // the catch below.
                User user = objectMapper.readValue(responseBytes, User.class);
                // The server's ok flag decides the outcome: a successful reply stores the returned
                // user, and any other reply clears the saved login info.
                if (user.isOk()) {
                    AppContext.getInstance().saveUserInfo(user);
                } else {
                    AppContext.getInstance().cleanLoginInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a parse failure, is printed and then passed to
                // onFailure with the original status and body.
                onFailure(statusCode, headers, responseBytes, e);
            }
        }

        // Left empty, so failed background re-logins, whether network errors or errors forwarded
        // from onSuccess, leave stored cookies and user info unchanged.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        }
    };

    /**
     * @param username
     * @param password
     * @param handler
     */
    public static void login(String username, String password, AsyncHttpResponseHandler handler) {
        // Sends the user name under the key loginName. It does no response handling itself, so the
        // caller's handler must parse the reply and persist any session.
        RequestParams params = new RequestParams();
        params.put("loginName", username);
        params.put("password", password);

        String loginurl = "mobile/main/user/login";
        ApiHttpClient.post(loginurl, params, handler);
    }

    /**
     * 自动登录
     * 
     * @param username
     * @param password
     * @param handler
     */
    public static void defaultLogin(String username, String password, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("loginName", username);
        params.put("password", password);

        // This explicit variant posts to the defaultLogin path with two fixed query parameters
        // appended. The no-argument defaultLogin below posts to the bare path.
        String loginurl = "mobile/main/user/defaultLogin?para1=abcd&para2=abcd2";
        ApiHttpClient.post(loginurl, params, handler);
    }

    /**
     * 资讯分享
     * 
     * @param newsId
     * @param handler
     * @param type
     */
    public static void getNewsShare(String newsId, AsyncHttpResponseHandler handler, String type) {
        // Shares an entity of any kind: the caller's type string is sent as entityType next to the
        // id.
        RequestParams params = new RequestParams();
        params.put("entityId", newsId);
        params.put("entityType", type);
        String url = "portal/common/share";
        ApiHttpClient.post(url, params, handler);
    }

    /**
     * Sends the caller's current version string so the server can answer whether a newer one
     * exists.
     */
    public static void getVersion(AsyncHttpResponseHandler handler, String version) {
        RequestParams params = new RequestParams();
        params.put("currentVersion", version);
        String url = "portal/common/checkNewVersion";
        ApiHttpClient.post(url, params, handler);
    }

    /**
     * Silent re-login from saved credentials, with the response handled internally by
     * mDefaultLoginHandler. It does nothing when AppContext has no instance.
     */
    public static void defaultLogin() {
        if (AppContext.getInstance() != null) {
            String userId = AppContext.getInstance().getLoginUid();
            String loginName = AppContext.getInstance().getProperty("user.loginName");
            // The saved password property is stored encoded and decoded here with CyptoUtils and
            // this key. The decoded text is what gets sent as the password.
            String password = CyptoUtils.decode("YOUR_ENCRYPTION_KEY",
                    AppContext.getInstance().getProperty("user.password"));
            // 判断是否登录
            if (userId == null || "".equals(userId) || loginName == null || "".equals(loginName) || password == null
                    || "".equals(password)) {
                // Stops without any request if the uid, the login name or the decoded password is
                // null or empty. This means it only runs after a login has stored all three.
                return;
            } else {
                RequestParams params = new RequestParams();
                params.put("loginName", loginName);
                params.put("password", password);
                String loginurl = "mobile/main/user/defaultLogin";
                // Uses the shared static handler rather than a caller-supplied one, so cookie and
                // user storage happen in this class.
                ApiHttpClient.post(loginurl, params, mDefaultLoginHandler);
            }
        }

    }

    /**
     * @param userId
     * @param nickName
     * @param sex
     * @param province
     * @param city
     * @param unionid
     * @param headimgurl
     * @param handler
     */
    public static void outerLogin(String userId, String nickName, String sex, String province, String city,
            String unionid, String headimgurl, AsyncHttpResponseHandler handler) {
        // Third-party login: the profile fields are forwarded as given, and the type is always the
        // fixed value set below.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("nickname", nickName);
        params.put("sex", sex);
        params.put("province", province);
        params.put("city", city);
        params.put("unionid", unionid);
        params.put("headimgurl", headimgurl);
        params.put("type", "wechat");

        String loginurl = "/portal/user/outerLogin";
        ApiHttpClient.post(loginurl, params, handler);
    }

    /**
     * @param userToken
     * @param payType
     * @param amount
     * @param handler
     * @param productId
     */
    public static void outerpay(String userToken, String payType, Integer amount, AsyncHttpResponseHandler handler,
            String... productId) {
        RequestParams params = new RequestParams();
        params.put("userToken", userToken);
        params.put("amount", amount);
        params.put("payType", payType);
        // Only the first productId vararg is used. For example, outerpay(t, p, 100, h) sends no
        // productId, and outerpay(t, p, 100, h, "a", "b") sends productId=a.
        if (productId.length != 0) {
            params.put("productId", productId[0]);
        }

        String url = "portal/unionPay/topupand";
        ApiHttpClient.post(url, params, handler);
    }

    /**
     * @param outTradeId
     * @param userToken
     * @param handler
     */
    public static void payCheck(String outTradeId, String userToken, AsyncHttpResponseHandler handler) {
        // Asks the server for the state of a payment identified by its outTradeId, using the same
        // userToken as outerpay.
        RequestParams params = new RequestParams();
        params.put("userToken", userToken);
        params.put("outTradeId", outTradeId);

        String url = "portal/unionPay/check";
        ApiHttpClient.post(url, params, handler);
    }

    /**
     * 注册
     * 
     * @param username
     * @param password
     * @param loginName
     * @param email
     * @param mobile
     * @param handler
     */
    public static void regist(String username, String password, String loginName, String email, String mobile,
            AsyncHttpResponseHandler handler) {
        // loginName, password and email are always sent.
        RequestParams params = new RequestParams();
        params.put("loginName", loginName);
        params.put("password", password);
        params.put("email", email);
        // username and mobile are optional: each is added only if it is non-null and not blank
        // after trimming, so "  " is left out.
        if (username != null && username.trim().length() > 0) {
            params.put("username", username);
        }
        if (mobile != null && mobile.trim().length() > 0) {
            params.put("mobile", mobile);
        }

        String url = "/mobile/main/user/regist";
        ApiHttpClient.post(url, params, handler);
    }

    /**
     * 忘记密码
     * 
     * @param email
     * @param handler
     */
    public static void forgetPassword(String email, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("email", email);

        // Unlike the other methods, this passes a full URL rather than a path relative to the
        // client's base.
        String url = "http://www.portal.example/uf/send";
        ApiHttpClient.post(url, params, handler);
    }

    /**
     * 注册验证
     * 
     * @param loginName
     * @param email
     * @param mobile
     * @param handler
     */
    public static void registValidate(String loginName, String email, String mobile, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Each of the three fields is sent only when non-blank. A caller can therefore check one
        // field alone, for example registValidate(null, email, null, h) sends just the email.
        if (loginName != null && loginName.trim().length() > 0) {
            params.put("loginName", loginName);
        }
        if (email != null && email.trim().length() > 0) {
            params.put("email", email);
        }
        if (mobile != null && mobile.trim().length() > 0) {
            params.put("mobile", mobile);
        }

        String url = "/mobile/main/user/registervalid";
        ApiHttpClient.post(url, params, handler);
    }

    /**
     * get 我的-用户详情
     * 
     * @param id
     * @param handler
     */
    public static void getUserDetail(String id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The user id goes into the path, and the body params are empty.
        String url = "mobile/main/user/getUser/" + id;
        ApiHttpClient.post(url, params, handler);
    }

    /**
     * 我的-修改个人信息
     * 
     * @param userId
     * @param loginName
     * @param username
     * @param mobile
     * @param email
     * @param companyName
     * @param jobName
     * @param handler
     */
    public static void updateUser(String userId, String loginName, String username, String mobile, String email,
            String companyName, String jobName, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Every field is sent even if null or empty. The display name uses the key userName here,
        // whereas regist uses username.
        params.put("id", userId);
        params.put("loginName", loginName);
        params.put("userName", username);
        params.put("mobile", mobile);
        params.put("email", email);
        params.put("currentCompanyName", companyName);
        params.put("jobName", jobName);

        String url = "mobile/main/user/updateUser";
        ApiHttpClient.post(url, params, handler);
    }

    ////////////////////////////////////////////////////////////////////////////// 新闻
    public static void getNewsList(int mTabId, int page, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("mTabId", mTabId);
        params.put("pageIndex", page);
        params.put("pageSize", AppContext.PAGE_SIZE);
        ApiHttpClient.post("action/api/news_list", params, handler);
    }

    /**
     * 
     * @param mTabId
     * @param page
     * @param handler
     */
    public static void getNewsList(String mTabId, int page, AsyncHttpResponseHandler handler) {
        // Both overloads send AppContext.PAGE_SIZE as the page size, so the page numbers they send
        // count in units of that size.
        RequestParams params = new RequestParams();
        params.put("mTabId", mTabId);
        params.put("currentPage", page);
        params.put("pageSize", AppContext.PAGE_SIZE);
        ApiHttpClient.post("mobile/main/article/datalist", params, handler);
    }

    ////////////////////////////////////////////////////////////////////////////// end

    /**
     * 
     * @param id
     * @param entityName
     * @param uid
     * @param content
     * @param handler
     */
    public static void commentCreate(String id, String entityName, String uid, String content,
            AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("entityId", id);
        params.put("entityName", entityName);
        params.put("userId", uid);
        params.put("commentContent", content);
        ApiHttpClient.post("mobile/main/comments/create", params, handler);
    }

    /**
     * @param id
     * @param entityName
     * @param page
     * @param handler
     */
    public static void getCommentdataList(String id, String entityName, int page, AsyncHttpResponseHandler handler) {
        // The entity id is sent both as a parameter and as the last path segment.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("entityName", entityName);
        params.put("currentPage", page);
        params.put("pageSize", AppContext.PAGE_SIZE);
        ApiHttpClient.post("mobile/main/comments/datalist/" + id, params, handler);
    }

    /**
     * 请求新闻详情或评论列表
     *
     * @param id
     * @param mTabId
     * @param page
     * @param handler
     */
    public static void getCommentList(String id, String mTabId, int page, AsyncHttpResponseHandler handler) {
        // Unlike getCommentdataList, this uses the pageIndex key and the action/api path family.
        RequestParams params = new RequestParams();
        params.put("mTabId", mTabId);
        params.put("id", id);
        params.put("pageIndex", page);
        params.put("pageSize", AppContext.PAGE_SIZE);
        ApiHttpClient.post("action/api/comment_list", params, handler);
    }

    /**
     * get 请求动弹详细评论列表
     * 
     * @param id
     * @param page
     * @param handler
     */
    public static void getBlogCommentList(int id, int page, AsyncHttpResponseHandler handler) {
        // Takes an int id, unlike the String ids used by the mobile/main endpoints.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("pageIndex", page);
        params.put("pageSize", AppContext.PAGE_SIZE);
        ApiHttpClient.post("action/api/blogcomment_list", params, handler);
    }

    /**
     * 获取用户资料
     * 
     * @param uid
     * @param hisuid
     * @param hisname
     * @param pageIndex
     * @param handler
     */
    public static void getUserInformation(String uid, int hisuid, String hisname, int pageIndex,
            AsyncHttpResponseHandler handler) {
        // Sends both the current user's uid and the viewed user's hisuid and hisname, with paging.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("hisuid", hisuid);
        params.put("hisname", hisname);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", AppContext.PAGE_SIZE);
        ApiHttpClient.post("action/api/user_information", params, handler);
    }

    /**
     * get 请求个人空间动弹列表
     * 
     * @param authoruid
     * @param authorname
     * @param uid
     * @param pageIndex
     * @param handler
     */
    public static void getUserBlogList(int authoruid, String authorname, String uid, int pageIndex,
            AsyncHttpResponseHandler handler) {
        // The author is identified by both authoruid and authorname, and uid is the viewing user.
        RequestParams params = new RequestParams();
        params.put("authoruid", authoruid);
        params.put("authorname", authorname);
        params.put("uid", uid);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", AppContext.PAGE_SIZE);
        ApiHttpClient.post("action/api/userblog_list", params, handler);
    }

    /**
     * @param uid
     * @param handler
     */
    public static void getMyInformation(String uid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Posts to the same getUser path as getUserDetail, with the id in the path and no body
        // params.
        String url = "mobile/main/user/getUser/" + uid;
        ApiHttpClient.post(url, params, handler);
    }

    public static void getMyInforTop( String uid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Posts the user id as userId to the vipUserJson endpoint.
        params.put("userId", uid);

        ApiHttpClient.post("mobile/main/user/vipUserJson", params, handler);
    }

    /**
     * 根据ID查看新闻详情
     * 
     * @param id
     * @param handler
     * @param normalHandler
     */
    public static void getNewsDetail(String id, AsyncHttpResponseHandler handler,
            AsyncHttpResponseHandler normalHandler) {
        // The single-pair constructor sets id as a param, and the same id is also appended to the
        // path.
        RequestParams params = new RequestParams("id", id);
        // The detail request and the click request below are sent one after the other, without
        // waiting. Each reports to its own handler, so their replies may arrive in either order.
        ApiHttpClient.post("mobile/main/article/sec/" + id, params, handler);
        // 在查看新闻详情时，增加点击数
        addClick(id, "com.elvonix.cms.entiy.base.News", normalHandler);
    }

    /**
     * 发布回帖评论
     * 
     * @param mTabId
     * @param id
     * @param uid
     * @param content
     * @param isPostToMyZone
     * @param handler
     */
    public static void publicComment(int mTabId, String id, String uid, String content,
            int isPostToMyZone, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // mTabId selects the content type of the item being commented on. isPostToMyZone is sent
        // as an int flag.
        params.put("mTabId", mTabId);
        params.put("id", id);
        params.put("uid", uid);
        params.put("content", content);
        params.put("isPostToMyZone", isPostToMyZone);
        ApiHttpClient.post("action/api/comment_pub", params, handler);
    }

    /**
     * 回复评论
     * 
     * @param id
     * @param mTabId
     * @param replyid
     * @param authorid
     * @param uid
     * @param content
     * @param handler
     */
    public static void replyComment(int id, int mTabId, int replyid, int authorid, String uid, String content,
            AsyncHttpResponseHandler handler) {
        // replyid and authorid identify the comment being answered and its author, alongside the
        // parent item id and tab.
        RequestParams params = new RequestParams();
        params.put("mTabId", mTabId);
        params.put("id", id);
        params.put("uid", uid);
        params.put("content", content);
        params.put("replyid", replyid);
        params.put("authorid", authorid);
        ApiHttpClient.post("action/api/comment_reply", params, handler);
    }

    /**
     * 删除评论
     * 
     * @param id
     * @param mTabId
     * @param replyid
     * @param authorid
     * @param handler
     */
    public static void deleteComment(int id, int mTabId, int replyid, int authorid,
            AsyncHttpResponseHandler handler) {
        // Sends the same identifying ids as replyComment, but no uid or content.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("mTabId", mTabId);
        params.put("replyid", replyid);
        params.put("authorid", authorid);
        ApiHttpClient.post("action/api/comment_delete", params, handler);
    }

    /**
     * 请求搜索列表
     * 
     * @param mTabId
     * @param content
     * @param pageIndex
     * @param handler
     */
    public static void getSearchList(String mTabId, String content, int pageIndex,
            AsyncHttpResponseHandler handler) {
        // Sends the search text with the tab and paging, using the pageIndex key.
        RequestParams params = new RequestParams();
        params.put("mTabId", mTabId);
        params.put("content", content);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", AppContext.PAGE_SIZE);
        ApiHttpClient.post("action/api/search_list", params, handler);
    }

    /**
     * 我的-更新个人头像
     * 
     * @param uid
     * @param portrait
     * @param handler
     * @throws FileNotFoundException
     */
    public static void updateMyPortrait(String uid, File portrait, AsyncHttpResponseHandler handler)
            throws FileNotFoundException {
        // The File is added as a multipart part. RequestParams.put with a File declares
        // FileNotFoundException, which is why this method throws it.
        RequestParams params = new RequestParams();
        params.put("userId", uid);
        params.put("file", portrait);
        ApiHttpClient.post("portal/userCenter/changeAvatar", params, handler);
    }

    /**
     * 摇一摇
     * 
     * @param handler
     */
    public static void shake(AsyncHttpResponseHandler handler) {
        // -1 means no type: it fails the type > 0 check in the overload, so no query string is
        // added.
        shake(-1, handler);
    }

    public static void shake(int type, AsyncHttpResponseHandler handler) {
        String inter = "action/api/rock_rock";
        // Any positive type is appended as a query, for example type 2 gives
        // action/api/rock_rock/?type=2. Zero or a negative type posts to the bare path.
        if (type > 0) {
            inter += "/?type=" + type;
        }
        ApiHttpClient.post(inter, handler);
    }

    /**
     * 二维码扫码登录
     * 
     * @param url
     * @param handler
     */
    public static void scanQrCodeLogin(String url, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        String uuid = url.substring(url.lastIndexOf("=") + 1);
        params.put("uuid", uuid);
        // Issues a GET straight to the scanned URL through getDirect instead of a relative POST.
        ApiHttpClient.getDirect(url, handler);
    }

    /** 获取视频详情 */
    public static void getVideoDetail(String id, AsyncHttpResponseHandler handler,
            AsyncHttpResponseHandler normalHandler) {
        // Posts with null params, so only the id in the path identifies the video.
        ApiHttpClient.post("mobile/main/v/sec/" + id, null, handler);
        // 在查看卡片详情时，增加点击数
        addClick(id, "com.elvonix.cms.entiy.base.Video", normalHandler);
    }

    /**
     * 根据TAB栏目 获取视频list
     * 
     * @param mTabId
     * @param page
     * @param handler
     */
    public static void getVideoList(String mTabId, int page, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // A null tab or "-1" means no filter: typeId is then left out, so the server gets only
        // paging.
        if (mTabId != null && !mTabId.equals("-1")) {
            params.put("typeId", mTabId);
        }
        params.put("currentPage", page);
        params.put("pageSize", AppContext.PAGE_SIZE);
        ApiHttpClient.post("mobile/main/v/datalist", params, handler);
    }
    public static void getVisionDetail(String id, AsyncHttpResponseHandler handler,
            AsyncHttpResponseHandler normalHandler) {
        ApiHttpClient.post("mobile/main/vs/sec/" + id, null, handler);
        // Records the click under the same Video entity name that getVideoDetail uses.
        addClick(id, "com.elvonix.cms.entiy.base.Video", normalHandler);
    }

    /**
     * 根据TAB栏目 获取视频list
     * 
     * @param mTabId
     * @param page
     * @param handler
     */
    public static void getVisionList(String mTabId, int page, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Same rule as getVideoList: a null tab or "-1" omits typeId.
        if (mTabId != null && !mTabId.equals("-1")) {
            params.put("typeId", mTabId);
        }
        params.put("currentPage", page);
        params.put("pageSize", AppContext.PAGE_SIZE);
        ApiHttpClient.post("mobile/main/vs/datalist", params, handler);
    }

    /**
     * 获取视频 栏目
     * 
     * @param handler
     */
    public static void getVideoChannelList(AsyncHttpResponseHandler handler) {
        // Empty params: the request carries no arguments.
        RequestParams params = new RequestParams();
        ApiHttpClient.post("mobile/main/v/channel", params, handler);
    }

    /**
     * 获得首页
     * 
     * @param mCurrentPage
     * @param mHandler
     */
    public static void getHomePage(int mCurrentPage, AsyncHttpResponseHandler mHandler) {

        // Pages 0 and 1 both load the first page from mobile/p with no params. Any other page goes
        // to mobile/p/json with that number, for example 3 sends currentPage=3.
        if (mCurrentPage == 0 || mCurrentPage == 1) {
            RequestParams params = new RequestParams();
            ApiHttpClient.post("mobile/p", params, mHandler);
        } else {
            RequestParams params = new RequestParams();
            params.put("currentPage", mCurrentPage);
            ApiHttpClient.post("mobile/p/json", params, mHandler);
        }
    }

    /**
     * /mobile/main/v/creatClick/{id} 添加点击数
     */
    public static void addClick(String id, String entityName, AsyncHttpResponseHandler mHandler) {
        // The id goes in the path, and entityName says which kind of entity was clicked, passed as
        // a fully qualified class name string.
        String url = "mobile/main/v/creatClick/" + id;
        RequestParams params = new RequestParams();
        params.add("entityName", entityName);
        ApiHttpClient.post(url, params, mHandler);
    }

    /**
     * /mobile/main/v/pc/{id} 添加视频播放数
     */
    public static void addPlayCount(String id, AsyncHttpResponseHandler mHandler) {
        String url = "mobile/main/v/pc/" + id;
        RequestParams params = new RequestParams();
        // Any exception thrown while the request is being set up is printed rather than passed to
        // the caller. The handler only gets results from a request that was actually sent.
        try {
            ApiHttpClient.post(url, params, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * /mobile/main/comments/addcl
     */

    public static void addFavorite(String newid, AsyncHttpResponseHandler mHandler) {
        String url = "mobile/main/comments/addcl";
        RequestParams params = new RequestParams();
        params.add("newsid", newid);
        // The user id is read from AppContext when the method runs, so a call before login sends
        // whatever getLoginUid returns. Unlike defaultLogin(), this does not check getInstance()
        // for null.
        params.add("userId", AppContext.getInstance().getLoginUid());
        ApiHttpClient.post(url, params, mHandler);
    }

    /**
     * 取消收藏
     * @param newid
     * @param mHandler
     */
    public static void delFavorite(String newid, AsyncHttpResponseHandler mHandler) {
        String url = "mobile/main/comments/delcl";
        RequestParams params = new RequestParams();
        // Same params as addFavorite, posted to the delete endpoint.
        params.add("newsid", newid);
        params.add("userId", AppContext.getInstance().getLoginUid());
        ApiHttpClient.post(url, params, mHandler);
    }

    /**
     * 查询收藏状态
     * 
     * @param newid
     * @param mHandler
     */
    public static void checkFavorite(String newid, AsyncHttpResponseHandler mHandler) {
        String url = "mobile/main/comments/checkNewscl";
        RequestParams params = new RequestParams();
        // Same params as addFavorite. The reply tells the handler whether this user has already
        // favorited the item.
        params.add("newsid", newid);
        params.add("userId", AppContext.getInstance().getLoginUid());
        ApiHttpClient.post(url, params, mHandler);
    }

    /**
     * 打开手机安全中心或应用详情设置页面
     */
    public static void getAppDetailSettingIntent(Activity context) {
        // Tries three targets in order: a launch intent for the first named package, then one for
        // the second, then the system app-details screen. getLaunchIntentForPackage returns null
        // when a package is not installed or has no launchable activity.
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        
        if (appIntent!= null) {
            context.startActivity(appIntent);
        } else {
            appIntent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
            if (appIntent!= null) {
                context.startActivity(appIntent);
            } else {
                Intent intent = new Intent();
                // Only the fallback intent gets FLAG_ACTIVITY_NEW_TASK. The launch intents found
                // above are started as returned by the package manager.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    // On API 9 and later, this opens the standard details screen for this app,
                    // identified by a package: URI built from the app's own package name.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    // 2.2/SDK 8/API level 8, and less
                    intent.setAction(Intent.ACTION_VIEW);
                    // For API 8 and lower, the Settings component is named directly and the
                    // package is passed as an extra. Together with the branch above, this covers
                    // every SDK level, so the intent is always configured before startActivity.
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                }
                // No exception is caught here, so an intent that no activity can handle throws to
                // the caller.
                context.startActivity(intent);
            }

        }
    }

}
