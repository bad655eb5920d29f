/*
 * Exits the app by clearing the notify-on-exit flag and logging out through AppContext, and
 * returns true only if neither step throws.
 */
package com.elvonix.screen.settingutil;

import android.content.Context;

import com.elvonix.screen.AppContext;

public class UserExitUtil {
	private Context context;

	public UserExitUtil(Context context) {
		this.context = context;
	}

	public boolean appExit() {
		boolean result = false;
		try {
			AppContext.set("KEY_NOTIFICATION_DISABLE_WHEN_EXIT", false);
			AppContext.getInstance().Logout();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
}
