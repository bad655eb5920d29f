/*
 * Tracks live activities in one static stack shared by all callers. Activities add themselves on
 * create and remove themselves on destroy, and AppExit finishes each one still held.
 */
package com.elvonix.screen;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * The stack of the app's open activities.
 */
public class AppManager {
	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static final AppManager instance = new AppManager();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 退出应用程序: 结束所有Activity
	 */
	public void AppExit(Context context) {
		// finish only asks for the close; each activity's onDestroy runs later, and its
		// removeActivity then finds the stack already cleared.
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
	}
}
