/*
 * Hosts the React component "payFail" in an activity and passes the logged-in user id and the name
 * "payFail" as launch options. Each time the activity resumes with a React instance manager
 * present, it sends a "refreshList" event with refresh set to true to the current React context
 * through the inherited sendEvent.
 */
package com.elvonix.screen.react.activity;

import android.os.Bundle;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.elvonix.screen.AppContext;

import javax.annotation.Nullable;

public class PayFailReactActivity extends MgcReactActivity implements
    DefaultHardwareBackBtnHandler {
    private ReactRootView mReactRootView;
    /**
     * Read once, when the activity object is created, so a later login change is not picked up.
     */
    private String userId = AppContext.getInstance().getLoginUid();
    private String activityName = "payFail";

    @Override
    protected String getMainComponentName() {
        return "payFail";
    }
    @Nullable
    protected Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        bundle.putString("userId",userId);
        bundle.putString("activityName",activityName);
        return bundle;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            WritableMap params = Arguments.createMap();
            params.putBoolean("refresh",true);//event params
            sendEvent(mReactInstanceManager.getCurrentReactContext(), "refreshList", params);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
