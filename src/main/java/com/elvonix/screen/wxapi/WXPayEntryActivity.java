/*
 * Takes the callbacks WeChat sends after a pay and turns them into one result screen. Each intent,
 * from onCreate or from onNewIntent, goes to the WeChat API object, which calls back onReq or
 * onResp on this activity. A pay response starts a server pay check for the order id in
 * WxPayUtil.outTradeId, sent with the saved user token. The response's own result code is not
 * read, so the outcome depends only on the server's answer. Requests and other response types just
 * close the activity.
 */
package com.elvonix.screen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvonix.screen.AppContext;
import com.elvonix.screen.api.remote.MgcApi;
import com.elvonix.screen.bean.Result;
import com.elvonix.screen.react.activity.PayFailReactActivity;
import com.elvonix.screen.react.activity.PaySuccessReactActivity;
import com.elvonix.screen.thirdPart.wx.WxPayUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.Header;

/**
 * WeChat's answer to the pay that WxPayUtil asked for: the server says whether the order is
 * paid, and the pay success or fail screen opens.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
	 * on this instance.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// handleIntent reads WeChat's extras from the intent and calls onReq or onResp on this
		// handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A running instance gets later callbacks here; setIntent keeps getIntent in step with the
		// intent being handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are not acted on; the activity closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only a pay response goes on to the server check.
		if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
			finish();
			return;
		}
		String userToken = AppContext.getInstance().getProperty("user.userToken");
		// The order id is the static field WxPayUtil sets when it places an order, so the check is
		// always for the latest order placed.
		MgcApi.payCheck(WxPayUtil.outTradeId, userToken, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// paid stays false when the body cannot be read as a Result; the exception is only
				// printed.
				boolean paid = false;
				try {
					paid = new ObjectMapper().readValue(responseBody, Result.class).isOk();
				} catch (Exception e) {
					e.printStackTrace();
				}
				showResult(paid);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed HTTP call counts as unpaid and shows the fail screen.
				showResult(false);
			}
		});
	}

	private void showResult(boolean paid) {
		startActivity(new Intent(this, paid ? PaySuccessReactActivity.class : PayFailReactActivity.class));
		// Finishing after the start means Back from the result screen does not come back to this
		// activity, which has no view of its own.
		finish();
	}
}
