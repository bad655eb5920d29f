/*
 * Starts WeChat Pay for an order. prePayHandler parses the JSON reply of an asynchronous order
 * request and, when its status is "99", takes the readyToPay values and calls pay, which builds a
 * PayReq and sends it through the WeChat API. The handler's pay call uses currentActivity, so
 * setCurrentActivity must be called before the reply arrives. outTradeId is static, so every
 * instance shares it and it holds the last order id received.
 */
package com.elvonix.screen.thirdPart.wx;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elvonix.screen.AppContext;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class WxPayUtil {
    private Activity currentActivity;
    /**
     * Set from the entity of each successful order reply and shared across all instances.
     */
    public static String outTradeId;

    public void pay(Activity currentActivity, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
        // A new API object is created on each call, and the activity is stored even when WeChat is
        // missing and no request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(currentActivity, "YOUR_WX_APP_ID", false);
        this.currentActivity = currentActivity;
        if (!api.isWXAppInstalled()) {
            Toast.makeText(currentActivity, "没有安装微信,请先安装微信!", Toast.LENGTH_SHORT).show();
        } else {
            PayReq req = new PayReq();
            req.appId = "YOUR_WX_APP_ID";
            req.partnerId = "YOUR_WX_PARTNER_ID";
            req.prepayId = prepayId;
            req.packageValue = packageValue;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.sign = sign;
            api.sendReq(req);
        }
    }

    private final AsyncHttpResponseHandler prePayHandler
            = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                //将json字符串转换为Map
                Map<String, Object> msgMap = mapper.readValue(responseBody, HashMap.class);
                Map<String, Object> mapData = null;
                Map<String, Object> readyToPay = null;

                // The status must be a JSON string; if it is a number, this cast throws
                // ClassCastException and the catch below reports it through onFailure.
                String code = (String) msgMap.get("status");
                String message = (String) msgMap.get("message");

                if ("99".equals(code)) {
                    if (msgMap != null) {
                        mapData = (Map<String, Object>) msgMap.get("entity");
                    }
                    if (mapData != null) {
                        readyToPay = (Map<String, Object>) mapData.get("readyToPay");
                    }
                    // If entity or readyToPay is missing, the reply is dropped with no toast and
                    // no payment.
                    if (mapData != null && readyToPay != null) {
                        outTradeId = (String) mapData.get("outTradeId");
                        String appId = (String) readyToPay.get("appid");
                        String partnerId = (String) readyToPay.get("partnerid");
                        String prepayId = (String) readyToPay.get("prepayid");
                        String packageValue = (String) readyToPay.get("package");
                        String nonceStr = (String) readyToPay.get("noncestr");
                        String timeStamp = (String) readyToPay.get("timestamp");
                        String sign = (String) readyToPay.get("sign");
                        // The sign and other values are passed on as received, so they must match
                        // what WeChat expects for this order.
                        pay(getCurrentActivity(), prepayId, packageValue, nonceStr, timeStamp, sign);
                    }
                } else {
                    AppContext.showToast(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or cast error is turned into the same "下单错误" toast that a failed HTTP
                // request shows.
                onFailure(statusCode, headers, responseBody, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            AppContext.showToast("下单错误");
        }
    };

    /**
     * Returns the same handler instance each time, so every order request made through one
     * WxPayUtil reports to the same currentActivity.
     */
    public AsyncHttpResponseHandler getPrePayHandler() {
        return prePayHandler;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
