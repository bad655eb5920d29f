/*
 * Defines a callback for byte data or failure and a controller whose doSynchronize only records
 * the activity it is given.
 */
package com.elvonix.screen.util;

import android.app.Activity;

public class SynchronizeController {

	public interface SynchronizeListener {
		void onSuccess(byte[] data);
		void onFailure();
	}
	@SuppressWarnings("unused")
	private Activity aty;
	@SuppressWarnings("unused")
	private static long sPreviousRefreshTime = 0;
	public void doSynchronize(Activity aty, final SynchronizeListener cb){
		this.aty=aty;

	}

   private void doSynchronizeWithGPRS(){

   }

}
