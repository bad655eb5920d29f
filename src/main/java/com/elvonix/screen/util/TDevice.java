package com.elvonix.screen.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.elvonix.screen.base.BaseApplication;

/**
 * Device helpers: the clipboard and the system share.
 */
public class TDevice {
	public static void copyTextToBoard(String string) {
		ClipboardManager clip = (ClipboardManager) BaseApplication.context()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setPrimaryClip(ClipData.newPlainText(null, string));
	}

	/**
	 * The system share chooser, with the title as subject and title and url as text.
	 */
	public static void showSystemShareOption(Activity context, String title, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享：" + title);
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		context.startActivity(Intent.createChooser(intent, "选择分享"));
	}
}
