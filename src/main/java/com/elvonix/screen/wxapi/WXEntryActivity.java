package com.elvonix.screen.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.elvonix.screen.R;
import com.elvonix.screen.activity.ThirdPartyLoginActivity;
import com.elvonix.screen.api.remote.MgcApi;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * WeChat's answer to the login that ThirdPartyLoginActivity asked for: the code is exchanged for
 * a token and the user's info at WeChat's web API, then the user logs in with outerLogin and the
 * answer is handled as ThirdPartyLoginActivity handles it.
 */
public class WXEntryActivity extends ThirdPartyLoginActivity implements IWXAPIEventHandler {
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private static final String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

	private final AsyncHttpClient client = new AsyncHttpClient();
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The login was asked for already: this screen only takes WeChat's answer.
		type = null;
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			String url = getString(R.string.wx_api_url) + "sns/oauth2/access_token?appid=" + APP_ID + "&secret="
					+ APP_SECRET + "&code=" + ((SendAuth.Resp) resp).code + "&grant_type=authorization_code";
			client.get(url, new WxApiHandler() {
				@Override
				void onJson(JSONObject token) {
					client.get(getString(R.string.wx_api_url) + "sns/userinfo?access_token="
							+ token.optString("access_token") + "&openid=" + token.optString("openid"), new WxApiHandler() {
						@Override
						void onJson(JSONObject user) {
							int sex = user.optInt("sex");
							MgcApi.outerLogin(user.optString("openid"), user.optString("nickname"),
									sex == 1 ? "Male" : sex == 2 ? "Female" : "", user.optString("province"),
									user.optString("city"), user.optString("unionid"), user.optString("headimgurl"), mHandler);
						}
					});
				}
			});
		} else {
			// cancelled or denied
			finish();
		}
	}

	/** An answer of WeChat's web API; an error code or no answer ends the login. */
	private abstract class WxApiHandler extends AsyncHttpResponseHandler {
		abstract void onJson(JSONObject json);

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
				if (!json.has("errcode")) {
					onJson(json);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			finish();
		}
	}
}
