/*
 * Android application object that, at startup, builds the shared HTTP client for the API layer and
 * restores any saved login. Login state is kept twice: in the fields here and in an AppConfig
 * property store under "user.*" keys. saveUserInfo writes both copies, getLoginUser rebuilds a
 * User from the store, and cleanLoginInfo removes the keys. The static draft and preference
 * helpers reach this object through getInstance(), so they depend on onCreate having run first.
 */
package com.elvonix.screen;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.elvonix.screen.api.ApiHttpClient;
import com.elvonix.screen.base.BaseApplication;
import com.elvonix.screen.bean.User;
import com.elvonix.screen.cache.DataCleanManager;
import com.elvonix.screen.util.CyptoUtils;
import com.elvonix.screen.util.MethodsCompat;
import com.elvonix.screen.util.StringUtils;
import com.elvonix.screen.util.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;

public class AppContext extends BaseApplication {
	public static final int PAGE_SIZE = 10;// 默认分页大小
	/**
	 * Set only in onCreate. It is null before that, so getTweetDraft, setNoteDraft and the other
	 * draft helpers would throw a NullPointerException if called earlier.
	 */
	private static AppContext instance;
	/**
	 * Selects which AsyncHttpClient constructor init uses. It starts as true.
	 */
	private boolean sslFlag=true;
	/**
	 * 外文的日期格式
	 */
	public static SimpleDateFormat engFormat = new SimpleDateFormat(
			"MMM dd,yyyy");

	//默认保存路径
	private String picNormalPath;
	//用户id
	private String loginUid;
	//用户登录名
	private String loginName;
	//用户密码
	private String password;
	// 用户登录token
	private String userToken;
	//用户名
	private String userName;
	//用户登录token的创建时间
	private String userTokenRefreshTime;
	/** 是否登录 */
	private boolean login;
	/**
	 * Only read and written through its getter and setter. saveUserInfo and getLoginUser neither
	 * store nor restore it.
	 */
	private int vipday;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before init and initLogin so that anything they reach through getInstance()
		// already sees this object.
		instance=this;
		init();
		initLogin();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}


	/**
	 * 初始化网络请求
	 */
	private void init() {
		AsyncHttpClient httpClient = null;
		// 创建http client对象
		if (sslFlag) {
			// 使用系统默认的证书校验
			httpClient = new AsyncHttpClient(false, 80, 443);
		} else {
			httpClient = new AsyncHttpClient();
		}
		// cookie持久化
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		// The cookie store is backed by this context, so cookies set by the server persist across
		// app restarts.
		httpClient.setCookieStore(myCookieStore);
		String serverDomain = UIHelper.getServerDomain(this);
		// 设置请求的api地址
		String serverHost = UIHelper.getServerHost(this);
		System.out.println("***************serverDomain:" + serverDomain);
		System.out.println("***************serverHost:" + serverHost);
		ApiHttpClient.setApiUrl(serverDomain);
		ApiHttpClient.setHOST(serverHost);
		// 初始化api客户端
		ApiHttpClient.setHttpClient(httpClient);
		// Loads the cookie saved by ApiHttpClient.getCookie. cleanCookie later removes the
		// "cookie" property this relies on.
		ApiHttpClient.setCookie(ApiHttpClient.getCookie(this));
		KJLoger.openDebutLog(true);
	}

	/**
	 * 初始化登录信息
	 */
	private void initLogin() {
		User user = getLoginUser();
		// getId is filled by getLoginUser from "user.userId". When that key is missing,
		// cleanLoginInfo wipes every user.* key so partial leftovers cannot be read later.
		if (user != null && user.getId()!= null) {
			login = true;
			loginUid = user.getId();
		} else {
			cleanLoginInfo();
		}
	}

	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * 获取是否存在某一属性
	 */
	public boolean containsProperty(String key) {
		// Each call fetches the whole property set from AppConfig, not a cached copy held here.
		Properties props = getProperties();
		return props.containsKey(key);
	}

	/**
	 * 设置一组属性
	 * 
	 * @param ps
	 */
	public void setProperties(Properties ps) {
		AppConfig.getAppConfig(this).set(ps);
	}

	/**
	 * 获取所有属性
	 * 
	 * @return
	 */
	public Properties getProperties() {
		return AppConfig.getAppConfig(this).get();
	}

	/**
	 * 设置某一个属性
	 * 
	 * @param key
	 * @param value
	 */
	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	/**
	 * 获取某一个属性
	 */
	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	/**
	 * 获取AppId
	 */
	public String getAppId() {
		// When nothing is stored yet, a random UUID is generated and saved. Later calls then
		// return that same id until the property is removed.
		String uniqueID = getProperty("APP_UNIQUEID");
		if (StringUtils.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			setProperty("APP_UNIQUEID", uniqueID);
		}
		return uniqueID;
	}

	/**
	 * 移除某一个属性
	 * 
	 * @param key
	 */
	public void removeProperty(String... key) {
		AppConfig.getAppConfig(this).remove(key);
	}

	/**
	 * 获取App安装包信息
	 * 
	 * @return
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// A lookup failure yields an empty PackageInfo rather than null, so callers can read its
		// fields without a null check.
		if (info == null)
			info = new PackageInfo();
		return info;
	}
	/**
	 * 保存登录信息
	 * 
	 * @param user
	 */
	public  void saveUserInfo(final User user) {
		  // The uid comes from getUserId here, while initLogin takes it from getId. getLoginUser
		  // sets both from the same "user.userId" value, so the two paths agree.
		  loginUid= user.getUserId();
		  picNormalPath=user.getPicNormalPath();
		  loginName=user.getLoginName();
		  userName=user.getUserName();
		  password=user.getPassword();
		  userToken=user.getUserToken();
		  userTokenRefreshTime=user.getUserTokenRefreshTime();
		login = true;
		// Builds the batch in an anonymous Properties initializer. A null field is simply left out
		// of the batch, not written as an empty value.
		this.setProperties(new Properties() {
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if(user.getUserId() != null) this.setProperty("user.userId", user.getUserId());
				if(user.getUserName() != null) this.setProperty("user.userName", user.getUserName());
				if(user.getLoginName() != null) this.setProperty("user.loginName", user.getLoginName());
				// The password is stored encoded with the same key that getLoginUser uses to
				// decode it. If the two keys differ, the restored password is wrong.
				if(user.getPassword() != null) this.setProperty("user.password", CyptoUtils.encode("YOUR_ENCRYPTION_KEY", user.getPassword()));
				if(user.getEncPassword() != null) this.setProperty("user.encPassword", user.getEncPassword());
				if(user.getPicMinPath() != null) this.setProperty("user.picMinPath", user.getPicMinPath());
				if(user.getPicNormalPath() != null) this.setProperty("user.picNormalPath", user.getPicNormalPath());
				if(user.getUserToken() != null) this.setProperty("user.userToken", user.getUserToken());
				if(user.getUserTokenRefreshTime() != null) this.setProperty("user.userTokenRefreshTime", user.getUserTokenRefreshTime());
				// Stored as text in the same pattern that getLoginUser parses. Changing one
				// pattern without the other makes the parse fail.
				if(user.getVipEndTime() != null) this.setProperty("user.vipEndTime", sdf.format(user.getVipEndTime()));
			}
		});
	}
	
	/**
	 * 更新用户信息
	 */
	public  void updateUserInfo(final User user) {
		saveUserInfo(user);
	}
	 public  User getLoginUser(){
	    	User user = null; 
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	// Returns null when no user id is stored. Otherwise every field is read back, and each
	    	// getProperty call goes through AppConfig again.
	    	if(getProperty("user.userId") == null) {user = null; }
	    	else {
	    		user = new User();
	    		user.setId(getProperty("user.userId"));
	    		user.setUserId(user.getId());
	    		user.setUserName(getProperty("user.userName"));
	    		user.setLoginName(getProperty("user.loginName"));
	    		user.setPassword(CyptoUtils.decode("YOUR_ENCRYPTION_KEY", getProperty("user.password")));
	    		user.setEncPassword(getProperty("user.encPassword"));
	    		user.setPicMinPath(getProperty("user.picMinPath"));
	    		user.setPicNormalPath(getProperty("user.picNormalPath"));
	    		user.setUserToken(getProperty("user.userToken"));
	    		user.setUserTokenRefreshTime(getProperty("user.userTokenRefreshTime"));
	    		try {
	    			// If the stored end time cannot be parsed, vipEndTime stays unset, and
	    			// isVipUser then reports the user as non-VIP.
	    			if(getProperty("user.vipEndTime") != null) user.setVipEndTime(sdf.parse(getProperty("user.vipEndTime")));
	    		} catch (java.text.ParseException e) {
	    			e.printStackTrace(System.err);
	    		}
	    		
	    	}
	    	
	    	return user;
	    }
	 public boolean isVipUser(){
		 boolean result = false;
		 User user = getLoginUser();
		 Date cDate = new Date();
		 // compareTo <= 0 means the current time is at or before the end time. A user is therefore
		 // still VIP at the exact end instant and stops being one after it.
		 if(user != null && user.getVipEndTime() != null && cDate.compareTo(user.getVipEndTime()) <= 0) result = true;
		 return result;
	 }
	/**
	 * 清除登录信息
	 */
	public  void cleanLoginInfo() {

		// Reset to "" rather than null. The per-user draft keys then end with an empty suffix: uid
		// "42" gives "KEY_TWEET_DRAFT42", and after logout the key is plain "KEY_TWEET_DRAFT".
		loginUid="";
		login = false;
		// These are the same ten keys saveUserInfo can write. A new user field must be added both
		// there and here, or it survives logout.
		removeProperty("user.userId",
				"user.userName", "user.loginName", "user.password", "user.encPassword", "user.picMinPath", "user.picNormalPath"
				, "user.userToken", "user.userTokenRefreshTime", "user.vipEndTime");
	}
	public void cleanLogin(){
		// Only clears the in-memory flag. The stored user.* keys remain, so the next initLogin
		// marks the user as logged in again.
		login = false;
	}
	public void Logout() {
		// 清除登录信息
		cleanLoginInfo();
		// 清除cookie，包括API模块里面的
		ApiHttpClient.cleanCookie();
		// Two copies of the cookie exist, one held by ApiHttpClient and one in the "cookie"
		// property, and both are cleared.
		cleanCookie();
		login = false;
		loginUid = "";
		// 发送广播通知显示
		Intent intent = new Intent(
				"com.elvonix.action.LOGOUT");
		// Receivers registered for this action can update their views after logout.
		sendBroadcast(intent);
	}
	/**
	 * 清除保存的cookie
	 */
	public void cleanCookie() {
		removeProperty("cookie");
	}
	/**
	 * 清除app缓存
	 */
	public  void clearAppCache() {
		DataCleanManager.cleanInternalCache(this);
		// The external cache directory is cleaned only on API level FROYO or later.
		if (isMethodsCompat(Build.VERSION_CODES.FROYO)) {
			DataCleanManager.cleanCustomCache(MethodsCompat
					.getExternalCacheDir(this));
		}
		// 清除临时属性
		Properties props = getProperties();
		// Every property whose key starts with "temp" is removed one at a time through AppConfig.
		for (Object key : props.keySet()) {
			String _key = key.toString();
			if (_key.startsWith("temp"))
				removeProperty(_key);
		}
		// 清除图片缓存
		KJBitmap kjb = new KJBitmap();
		kjb.cleanCache();
	}

	/**
	 * 设置是否加载文章图片
	 * 
	 * @param b
	 */
	public static void setLoadImage(boolean b) {
		set("KEY_LOAD_IMAGE", b);
	}
	/**
	 * 判断当前版本是否兼容目标版本的方法
	 * 
	 * @param VersionCode
	 * @return
	 */
	public static boolean isMethodsCompat(int VersionCode) {
		int currentVersion = Build.VERSION.SDK_INT;
		return currentVersion >= VersionCode;
	}
	/**
	 * 获取每次登陆的用户的所有文章草稿
	 * 
	 * @return
	 */
	public static String getTweetDraft() {
		// The key carries the current uid, so each user has a separate draft. An empty string is
		// returned when no draft exists.
		return getPreferences().getString(
				"KEY_TWEET_DRAFT" + getInstance().getLoginUid(), "");
	}
	/**
	 * 设置每次登陆的用户的文章草稿
	 * 
	 * @param draft
	 */
	public static void setTweetDraft(String draft) {
		set("KEY_TWEET_DRAFT" + getInstance().getLoginUid(), draft);
	}
	/**
	 * 获取每次登陆的用户的所有评论草稿
	 * 
	 * @return
	 */
	public static String getNoteDraft() {
		// Same per-uid key scheme as the tweet draft, but with its own prefix.
		return getPreferences().getString(
				"KEY_NOTE_DRAFT" + getInstance().getLoginUid(), "");
	}
	/**
	 * 设置每次登陆的用户的评论草稿
	 * 
	 * @param draft
	 */
	public static void setNoteDraft(String draft){
		set("KEY_NOTE_DRAFT" + getInstance().getLoginUid(), draft);
	}
	
	public static boolean isFristStart() {
		// Defaults to true, so the very first launch reports a first start until
		// setFristStart(false) is stored.
		return getPreferences().getBoolean("KEY_FRIST_START", true);
	}
	
	public static void setFristStart(boolean frist) {
		set("KEY_FRIST_START", frist);
	}

	public String getLoginUid() {
		return loginUid;
	}

	/**
	 * 获取应用语言
	 */
	public static int getLanguage() {
		// Returns 1 when the default locale's language is "zh" and 2 for every other language.
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		if ("zh".equals(language)) {
			return 1;
		}
		return 2;
	}
	public void setLoginUid(String loginUid){
		this.loginUid=loginUid;
	}
	/**
	 * @return the picNormalPath
	 */
	public String getPicNormalPath() {
		return picNormalPath;
	}
	/**
	 * @param picNormalPath the picNormalPath to set
	 */
	public void setPicNormalPath(String picNormalPath) {
		this.picNormalPath = picNormalPath;
	}
	/**
	 * @return the loginName
	 */
	public String getLoginName() {
		return loginName;
	}
	/**
	 * @param loginName the loginName to set
	 */
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * @return the userToken
	 */
	public String getUserToken() {
		return userToken;
	}
	/**
	 * @param userToken the userToken to set
	 */
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	/**
	 * @return the userTokenRefreshTime
	 */
	public String getUserTokenRefreshTime() {
		return userTokenRefreshTime;
	}
	/**
	 * @param userTokenRefreshTime the userTokenRefreshTime to set
	 */
	public void setUserTokenRefreshTime(String userTokenRefreshTime) {
		this.userTokenRefreshTime = userTokenRefreshTime;
	}

	/**
	 * @return the login
	 */
	public boolean isLogin() {
		return login;
	}

	/**
	 * @param login the login to set
	 */
	public void setLogin(boolean login) {
		this.login = login;
	}
	public int getVipday() {
		return vipday;
	}
	public void setVipday(int vipday) {
		this.vipday = vipday;
	}

	
}
