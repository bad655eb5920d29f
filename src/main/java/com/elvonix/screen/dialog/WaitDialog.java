package com.elvonix.screen.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown while the app waits for the server.
 */
public class WaitDialog extends ProgressDialog {
	public WaitDialog(Context context) {
		super(context);
		setCancelable(false);
	}
}
