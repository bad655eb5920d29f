/*
 * A React screen for the "wxPay" component. Its launch options carry the logged-in user id and the
 * "ruleId" extra of the starting intent. Each time it resumes, it emits a "refreshList" event with
 * refresh set to true.
 */
package com.elvonix.screen.react.activity;

import android.os.Bundle;

import com.elvonix.screen.AppContext;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import javax.annotation.Nullable;

/**
 * The WeChat pay screen of one rule (extra "ruleId"); JS confirms the pay through JsAndroid.confirmPay.
 */
public class WXPayReactActivity extends MgcReactActivity {
    /**
     * Read once, when the activity object is created, so a login change while the screen is open
     * is not seen.
     */
    private String userId = AppContext.getInstance().getLoginUid();

    @Override
    protected String getMainComponentName() {
        return "wxPay";
    }

    @Nullable
    protected Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("ruleId", getIntent().getStringExtra("ruleId"));
        return bundle;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WritableMap params = Arguments.createMap();
        params.putBoolean("refresh", true);
        // On the first resume the React context may not exist yet, and sendEvent then drops the
        // event.
        sendEvent(mReactInstanceManager.getCurrentReactContext(), "refreshList", params);
    }
}
