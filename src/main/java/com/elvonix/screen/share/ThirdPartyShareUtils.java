/*
 * Shares an article to WeChat chat or timeline, Weibo, QQ, the clipboard or the system share
 * sheet, picking the target from a key string given to handleThirdPartyShare. Callers fill the
 * fields through the setters first, and nothing is shared unless content and URL are both
 * non-empty. WeChat uses a cached API object and a bundled thumbnail. Weibo builds its message on
 * a background task because it downloads the thumbnail from sharePicMinPath, while QQ passes that
 * path straight through. The context serves toasts and resources, and the activity hosts the
 * Weibo, QQ and system share screens.
 */
package com.elvonix.screen.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvonix.screen.AppContext;
import com.elvonix.screen.R;
import com.elvonix.screen.util.HTMLUtil;
import com.elvonix.screen.util.TDevice;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ThirdPartyShareUtils {
    private String shareContent;
    private String shareUrl;
    private String shareTitle;
    private String shareSubject;
    /**
     * URL string of the thumbnail: Weibo downloads it, QQ gets the string itself, and WeChat
     * ignores it in favour of a bundled drawable.
     */
    private String sharePicMinPath;
    private Activity shareActivity;
    private Context context;

    private IWeiboShareAPI iWeiboShareAPI;//微博分享
    private IWXAPI api;//要分享到微信需要的api

    /**
     * shareTo must not be null, since a switch on a null String throws NullPointerException; an
     * unknown key such as "email" matches no case and does nothing, with no toast.
     */
    public void handleThirdPartyShare(String shareTo) {
        // Only content and URL are checked; a null title or subject still reaches the share
        // targets.
        if (!TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(shareUrl)) {
            switch (shareTo) {
                case "circle":
                    shareArticleToWx(SendMessageToWX.Req.WXSceneTimeline);
                    break;
                case "weixin":
                    shareArticleToWx(SendMessageToWX.Req.WXSceneSession);
                    break;
                case "weibo":
                    shareToWeibo();
                    break;
                case "qq":
                    ShareQQ();
                    break;
                case "copylink":
                    TDevice.copyTextToBoard(shareUrl);
                    break;
                case "more":
                    TDevice.showSystemShareOption(shareActivity, shareTitle, shareUrl);
                    break;
            }
        } else {
            Toast.makeText(context, "内容加载失败...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * WXSceneSession sends to a chat session and any other shareType to the timeline. The API
     * object is created and registered once, then reused.
     */
    private void shareArticleToWx(int shareType) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", false);
            api.registerApp("YOUR_WX_APP_ID");
        }
        if (!api.isWXAppInstalled()) {
            Toast.makeText(getContext(), "没有安装微信,请先安装微信!", Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareSubject;
            // The thumbnail always comes from the app's own drawable, so no network access is
            // needed on this path.
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_film);
            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request id, so two requests in the
            // same millisecond would share one id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = shareType != SendMessageToWX.Req.WXSceneSession ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }

    private void shareToWeibo() {
        // Unlike the WeChat API, the Weibo API is created and registered again on every share and
        // stored in the field that sendMultiMessageToWeibo reads.
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getContext(), "YOUR_WEIBO_APP_KEY");
        iWeiboShareAPI.registerApp();
        // The message is built off the main thread because getWebpageObj opens network connections
        // to fetch the thumbnail.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Both flags are true here, so every Weibo share carries the text object and the
                // webpage object.
                sendMultiMessageToWeibo(true, true);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    private void sendMultiMessageToWeibo(boolean hasText, boolean hasImage) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }

        if (hasImage) {
            weiboMessage.mediaObject = getWebpageObj();
        }


        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        iWeiboShareAPI.sendRequest(shareActivity, request);
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // With title "News" and a null subject, getFilterHtmlBody returns "" and the text is
        // "【News】".
        textObject.text = "【" + shareTitle + "】" + getFilterHtmlBody(shareSubject);
        return textObject;
    }

    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareTitle;
        // Weibo and QQ describe the page with shareContent, while WeChat uses shareSubject.
        mediaObject.description = shareContent;

        // 设置缩略图，过大的图片按比例重新采样
        URL picUrl = null;
        try {
            // A null or malformed path throws MalformedURLException here, leaving picUrl null so
            // no download is attempted and the thumbnail stays null.
            picUrl = new URL(sharePicMinPath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        if (picUrl != null) {
            try (InputStream in = picUrl.openConnection().getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
                // 4096 * 1000 is 4,096,000 bytes; only decoded bitmaps larger than that are
                // decoded again at a smaller size.
                if (bitmap != null && bitmap.getByteCount() > 4096 * 1000) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // For a 16,384,000-byte bitmap, 16384000 / 4096000 gives 4, so the second
                    // decode divides width and height by 4; BitmapFactory rounds sizes that are
                    // not powers of two down to one.
                    opts.inSampleSize = bitmap.getByteCount() / (4096 * 1000);
                    opts.inJustDecodeBounds = false;
                    // The first stream has already been read to its end, so a fresh connection is
                    // opened for the sampled decode; try-with-resources closes both streams.
                    try (InputStream again = picUrl.openConnection().getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(again, null, opts);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = shareUrl;
        mediaObject.defaultText = getContext().getString(R.string.app_name);
        return mediaObject;
    }

    // QQ 分享回调
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(getContext(), "发送取消 ", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(getContext(), "发送成功 ", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(getContext(), "发送失败 ", Toast.LENGTH_LONG).show();
        }
    };

    private void ShareQQ() {
        // A new Tencent instance is created on every share, using the application object that
        // getApplication casts to AppContext.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplication());
        if (mTencent.isSessionValid()) {
            if (mTencent.getOpenId() == null) {
                Toast.makeText(getContext(), "没有安装QQ,请先安装QQ!", Toast.LENGTH_SHORT).show();
            }
        }
        Bundle params = new Bundle();
        // A default-type QQ share: a link card built from the title, summary, target URL, image
        // URL and app name below.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContent);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
        // The raw path string is handed to QQ, which loads the image itself; this class does not
        // download it here.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, sharePicMinPath);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getContext().getString(R.string.app_name));
        mTencent.shareToQQ(shareActivity, params, qqShareListener);
    }


    protected String getFilterHtmlBody(String news_body) {
        // Null becomes an empty string; any other text is trimmed before the HTML tags are
        // removed.
        if (news_body == null)
            return "";
        else
            return HTMLUtil.delHTMLTag(news_body.trim());
    }

    public AppContext getApplication() {
        // Throws ClassCastException if the activity's application is not an AppContext, and
        // NullPointerException if shareActivity was never set.
        return (AppContext) shareActivity.getApplication();
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareSubject() {
        return shareSubject;
    }

    public void setShareSubject(String shareSubject) {
        this.shareSubject = shareSubject;
    }

    public String getSharePicMinPath() {
        return sharePicMinPath;
    }

    public void setSharePicMinPath(String sharePicMinPath) {
        this.sharePicMinPath = sharePicMinPath;
    }

    public Activity getShareActivity() {
        return shareActivity;
    }

    /**
     * Needed by the Weibo, QQ and system-share paths and by getApplication.
     */
    public void setShareActivity(Activity shareActivity) {
        this.shareActivity = shareActivity;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Used for the empty-content toast, WeChat API creation, the thumbnail drawable, the app-name
     * string and the QQ toasts.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
