package com.elvonix.screen.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the image at a Uri.
 */
public class UriAsBitmap {
	private final Activity activity;

	public UriAsBitmap(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Null when the Uri can't be read or holds no image.
	 */
	public Bitmap decodeUriAsBitmap(Uri uri) {
		try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
