/*
 * Base for the non-React screens. onCreate registers the activity with AppManager, then calls
 * initView before initData, so initData can use the views set up there. onDestroy dismisses the
 * wait dialog and unregisters the activity.
 */
package com.elvonix.screen.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elvonix.screen.AppManager;
import com.elvonix.screen.R;
import com.elvonix.screen.dialog.DialogControl;
import com.elvonix.screen.dialog.WaitDialog;

/**
 * Keeps the activity on the app's stack, sets it up with initView then initData, and shows the
 * wait dialog.
 */
public abstract class BaseActivity extends Activity implements DialogControl, View.OnClickListener {
	private WaitDialog _waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the window it belongs to.
		hideWaitDialog();
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	public abstract void initView();

	public abstract void initData();

	@Override
	public WaitDialog showWaitDialog() {
		return showWaitDialog(R.string.loading);
	}

	@Override
	public WaitDialog showWaitDialog(int resid) {
		return showWaitDialog(getString(resid));
	}

	@Override
	public WaitDialog showWaitDialog(String message) {
		// The dialog is made on first use and kept, so repeated calls reshow the same dialog with
		// a new message instead of stacking dialogs.
		if (_waitDialog == null) {
			_waitDialog = new WaitDialog(this);
		}
		_waitDialog.setMessage(message);
		_waitDialog.show();
		return _waitDialog;
	}

	@Override
	public void hideWaitDialog() {
		if (_waitDialog != null) {
			_waitDialog.dismiss();
		}
	}
}
