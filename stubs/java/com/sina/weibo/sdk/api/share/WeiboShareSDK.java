/*
 * Stand-in for the Weibo SDK's share service: a share starts the Weibo app's share screen
 * (package com.sina.weibo) with the message's parts as extras, as the real SDK hands them over.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                WeiboMultiMessage message = request.multiMessage;
                Intent intent = new Intent(ACTION_SHARE).setPackage("com.sina.weibo")
                        .putExtra("appKey", appKey).putExtra("transaction", request.transaction);
                if (message.textObject != null) {
                    intent.putExtra("text", message.textObject.text);
                }
                if (message.mediaObject != null) {
                    intent.putExtra("title", message.mediaObject.title)
                            .putExtra("actionUrl", message.mediaObject.actionUrl)
                            .putExtra("thumbData", message.mediaObject.thumbData);
                }
                activity.startActivity(intent);
                return true;
            }
        };
    }
}
