/*
 * Exposes native features to JavaScript as a React Native module. These cover opening pay, main
 * and login screens, starting a payment request, reading stored user fields, joining images,
 * sharing, clearing the cache, version checks, logout and app exit. Each method acts on whatever
 * activity getCurrentActivity returns at call time and hands the work to helper classes. Results
 * go back through a Promise or through an error callback and a success callback. In those methods
 * only IllegalViewOperationException goes to the error side; other exceptions are not caught
 * there. The status field is shared by the share, clear-cache and logout calls and keeps the last
 * result.
 */
package com.elvonix.screen.react.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elvonix.screen.AppContext;
import com.elvonix.screen.AppManager;
import com.elvonix.screen.api.remote.MgcApi;
import com.elvonix.screen.images.JointBitmapView;
import com.elvonix.screen.images.UriAsBitmap;
import com.elvonix.screen.settingutil.ClearCacheUtil;
import com.elvonix.screen.settingutil.UserExitUtil;
import com.elvonix.screen.settingutil.UserHeadPicUtil;
import com.elvonix.screen.settingutil.VersionUtil;
import com.elvonix.screen.share.IntentShareUtil;
import com.elvonix.screen.thirdPart.wx.WxPayUtil;
import com.elvonix.screen.util.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsAndroidModule extends ReactContextBaseJavaModule {
	/**
	 * getName returns this, so JavaScript reaches these methods as NativeModules.JsAndroid.
	 */
	private static final String MODULE_NAME = "JsAndroid";
	private static final int TAKE_PHOTO_REQUEST_CODE = 1;
	private Boolean status = false;

	@Override
	public String getName() {
		return MODULE_NAME;
	}

	public JsAndroidModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@ReactMethod
	public void jsOpenWXPayActivity(String ruleId) {
		UIHelper.showWXPayActivity(getCurrentActivity(), ruleId);
	}

	@ReactMethod
	public void jsOpenAliPayActivity(String ruleId) {
		UIHelper.showAliPayActivity(getCurrentActivity(), ruleId);
	}

	@ReactMethod
	public void jsOpenMainTabActivity() {
		UIHelper.showMainTabActivity(getCurrentActivity());
	}

	@ReactMethod
	public void jsOpenThirdPartyLoginActivity(String type) {
		UIHelper.showThirdPartyLoginActivity(getCurrentActivity(), type);

	}

	@ReactMethod
	public void confirmPay(String type, Integer amount,String userToken,String entityId) {
		// A fresh WxPayUtil is built per call, and its pre-pay handler receives the response of
		// MgcApi.outerpay.
		WxPayUtil wpu = new WxPayUtil();
		wpu.setCurrentActivity(getCurrentActivity());
		AsyncHttpResponseHandler prehandler = wpu.getPrePayHandler();
		// outerpay takes token, type, amount, handler and entityId in that order, which differs
		// from this method's parameter order.
		MgcApi.outerpay(userToken,type, amount, prehandler ,entityId);
	}

	/*
	 * app设置界面的静态参数
	 */
	@ReactMethod
	public void getAppDetailSettingIntent() {
		MgcApi.getAppDetailSettingIntent(getCurrentActivity());
	}

	/**
	 * 获取登陆用户的信息
	 */
	@ReactMethod
	public void jsGetLoginUserInfo(Promise promise) {
		try {

			// Each value is read from AppContext properties under a "user." key and stored under
			// the same name without the prefix.
			WritableMap map = Arguments.createMap();
			/* 登录用户编号 */
			map.putString("userId",
					AppContext.getInstance().getProperty("user.userId"));
			/* 用户昵称 */
			map.putString("userName",
					AppContext.getInstance().getProperty("user.userName"));
			/* 登录名称 */
			map.putString("loginName",
					AppContext.getInstance().getProperty("user.loginName"));
			/* 用户token */
			map.putString("userToken",
					AppContext.getInstance().getProperty("user.userToken"));
			/* userToken过期时间 */
			map.putString("userTokenRefreshTime",
					AppContext.getInstance().getProperty("user.userTokenRefreshTime"));
			/* 用户头像-小图路径 */
			map.putString("picMinPath",
					AppContext.getInstance().getProperty("user.picMinPath"));
			/* 用户头像-正常路径 */
			map.putString("picNormalPath",
					AppContext.getInstance().getProperty("user.picNormalPath"));
			promise.resolve(map);
		} catch (IllegalViewOperationException e) {
			// Only the exception's message is passed to JavaScript.
			promise.reject(e.getMessage());
		}

	}

	/**
	 * 上下拼接图片并生成图片
	 * @param imagesString
	 * @param errorCallback
	 * @param successCallback
	 */
	@ReactMethod
    public void jsOpenJointBitmap(String imagesString ,Callback errorCallback, Callback successCallback) {
		try {
			 //list数组
			List<Bitmap> list = new ArrayList<Bitmap>();
			//建立UriAsBitmap对象
			UriAsBitmap uriAsBitmap = new UriAsBitmap(getCurrentActivity());
            // The paths are separated by commas. A null or empty string yields an empty list, so
            // the joined bitmap is null.
            if (imagesString!=null&&imagesString.length()>0){
				//将图片路径放入数组
				String [] listImage = imagesString.split(",");
				if(listImage!=null){
					//遍历数组，将Uri 变为bitmap对象，并放在list中
					for (String imagePath : listImage) {
						// Each entry is treated as a local file path, so "a.jpg,b.jpg" gives two
						// bitmaps stacked a above b, and a path containing a comma would be split.
						Uri imageUri = Uri.fromFile(new File(imagePath));
						Bitmap bit = uriAsBitmap.decodeUriAsBitmap(imageUri);
						list.add(bit);
					}
				}
			}

			//建立JointBitmap
			JointBitmapView view= new JointBitmapView(getCurrentActivity(), list);
			// Returns the path of the JPEG the view saved, or "" when nothing was joined.
			successCallback.invoke(view.getImgPath());
		} catch (IllegalViewOperationException e) {
			errorCallback.invoke(e.getMessage());
		}

	}


	/**
	 * 分享
	 * @param imgPath  图片路径
	 * @param type  数据类型
	 * @param errorCallback  失败回调
	 * @param successCallback 成功回调
	 */
	@ReactMethod
	public void jsOpenShareActivity(String imgPath,String type ,Callback errorCallback, Callback successCallback) {
		try {
			IntentShareUtil shareUtil = new IntentShareUtil();
			// The helper's result is both kept in status and returned to JavaScript.
			status=shareUtil.handleImageShare(getCurrentActivity(), imgPath,type);
			successCallback.invoke(status);
		} catch (IllegalViewOperationException e) {
			errorCallback.invoke(e.getMessage());
		}
	}

	/**
	 * 清除缓存
	 * 
	 * @param errorCallback
	 * @param successCallback
	 */
	@ReactMethod
	public void jsClearCache(Callback errorCallback, Callback successCallback) {
		try {
			ClearCacheUtil clearCacheUtil = new ClearCacheUtil(getCurrentActivity());
			// The size is measured before clearing, so the callback reports how much was cleared.
			String cacheSize = clearCacheUtil.caculateCacheSize();
			status = ClearCacheUtil.clearAppCache(getCurrentActivity());
			successCallback.invoke(status, cacheSize);
		} catch (IllegalViewOperationException e) {
			errorCallback.invoke(e.getMessage());
		}

	}

	/**
	 * 打开修改用户头像窗口
	 * 
	 * @param errorCallback
	 * @param successCallback
	 */
	@ReactMethod
	public void jsOpenUserHeadPicActivity(int tag, Callback errorCallback,
			Callback successCallback) {
		try {
			UserHeadPicUtil userHead = new UserHeadPicUtil(getCurrentActivity());
			String userPic = userHead.goToSelectPicture(tag);
			// The picker has been started once goToSelectPicture returns.
			successCallback.invoke(true, userPic);
		} catch (IllegalViewOperationException e) {
			errorCallback.invoke(e.getMessage());
		}

	}

	/**
	 * 获取最新的 版本号
	 * 
	 * @param errorCallback
	 * @param successCallback
	 */
	@ReactMethod
	public void jsVersion(Callback errorCallback, Callback successCallback) {
		try {
			VersionUtil version = new VersionUtil(getCurrentActivity());
			Map versionMap = version.getNewVersion();
			// The success callback gets two arguments: the map's "isUpdate" and "newVersionCode"
			// values.
			successCallback.invoke(versionMap.get("isUpdate"),
					versionMap.get("newVersionCode"));
		} catch (IllegalViewOperationException e) {
			errorCallback.invoke(e.getMessage());
		}
	}
	
	
	/**
	 * 启用下载器更新
	 * 
	 * @param errorCallback
	 * @param successCallback
	 */
	@ReactMethod
	public void jsVersionqqdownloader(Callback errorCallback, Callback successCallback) {
		try {
			VersionUtil version = new VersionUtil(getCurrentActivity());
			version.versionqqdownloader();
			
			// Reports true once versionqqdownloader returns, without any result from it.
			successCallback.invoke(true);
		} catch (IllegalViewOperationException e) {
			errorCallback.invoke(e.getMessage());
		}
	}

	/**
	 * 获取版本号
	 * 
	 * @param errorCallback
	 * @param successCallback
	 */
	@ReactMethod
	public void jsGetVersionName(Callback errorCallback, Callback successCallback) {
		try {
			String versionName = VersionUtil.getVersionName(getCurrentActivity());
			successCallback.invoke(versionName);
		} catch (IllegalViewOperationException e) {
			errorCallback.invoke(e.getMessage());
		}
	}

	/**
	 * 用户退出
	 * 
	 * @param errorCallback
	 * @param successCallback
	 */
	@ReactMethod
	public void jsUserExit(Callback errorCallback, Callback successCallback) {
		try {
			UserExitUtil userExitUtil = new UserExitUtil(getCurrentActivity());
			status = userExitUtil.appExit();
			successCallback.invoke(status);
		} catch (IllegalViewOperationException e) {
			errorCallback.invoke(e.getMessage());
		}
	}

	/**
	 * 退出清除所有状态保留信息
	 */
	@ReactMethod
	public void jsOpenAppExit() {

		// Gives no callback or result to JavaScript.
		AppManager.getAppManager().AppExit(getCurrentActivity());

	}
	
	/**
	 * 获取host头
	 */

	@ReactMethod
    public void jsGetHost(Callback callback) {
        try {
        	// Same value as jsGetServerUrl, but any exception is only printed, and then the
        	// callback is never invoked.
        	callback.invoke(UIHelper.getServerUrl(getCurrentActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * 获取服务器地址
	 * 
	 * @param errorCallback
	 * @param successCallback
	 */
	@ReactMethod
	public void jsGetServerUrl(Callback errorCallback, Callback successCallback) {
		try {
			String server = UIHelper.getServerUrl(getCurrentActivity());
			successCallback.invoke(server);
		} catch (IllegalViewOperationException e) {
			errorCallback.invoke(e.getMessage());
		}
	}

	/**
	 * 回退事件
	 * 
	 * @param para
	 */
	@ReactMethod
	public void onBackPressed(String para) {
		// The home screen is started in a new task first; then "finish" finishes the current
		// activity, and any other value runs its own back handling.
		Intent setIntent = new Intent(Intent.ACTION_MAIN);
		setIntent.addCategory(Intent.CATEGORY_HOME);
		setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getCurrentActivity().startActivity(setIntent);
		if (para.equals("finish")) {
			getCurrentActivity().finish();
		} else {
			getCurrentActivity().onBackPressed();
		}
	}
}
