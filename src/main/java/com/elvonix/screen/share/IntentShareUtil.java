package com.elvonix.screen.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Shares a file through the system chooser.
 */
public class IntentShareUtil {
	public static final String AUTHORITY = "com.elvonix.screen.fileprovider";

	/**
	 * Shares the image file at imgPath as data type type, with a content Uri of MyFileProvider.
	 * False when there is no such file.
	 */
	public boolean handleImageShare(Activity activity, String imgPath, String type) {
		if (imgPath == null || !new File(imgPath).isFile()) {
			return false;
		}
		Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, new File(imgPath));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, "分享到"));
		return true;
	}
}
