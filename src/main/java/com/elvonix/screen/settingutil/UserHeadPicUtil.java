package com.elvonix.screen.settingutil;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.elvonix.screen.share.IntentShareUtil;

import java.io.File;

/**
 * Picks the user's head picture: from the camera or from the gallery.
 */
public class UserHeadPicUtil {
	/** The tag, and the request code, of a picture taken with the camera. */
	public static final int TAKE_PHOTO = 1;
	/** The tag, and the request code, of a picture chosen in the gallery. */
	public static final int CHOOSE_PICTURE = 2;
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory() + File.separator + "screen"
			+ File.separator + "portrait";

	private final Activity activity;

	public UserHeadPicUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Starts the camera for TAKE_PHOTO and returns the path it writes the picture to; starts the
	 * gallery for any other tag and returns "", the picture being known only when it answers.
	 */
	public String goToSelectPicture(int tag) {
		if (tag == TAKE_PHOTO) {
			File dir = new File(FILE_SAVEPATH);
			dir.mkdirs();
			File file = new File(dir, "head_" + System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, IntentShareUtil.AUTHORITY, file));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			activity.startActivityForResult(intent, TAKE_PHOTO);
			return file.getPath();
		}
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, CHOOSE_PICTURE);
		return "";
	}
}
