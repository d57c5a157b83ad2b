/*
 * Asks the user for storage read and write permissions when write access is not yet granted. The
 * answer comes back to the activity's permission result callback under request code 1.
 */
package com.telderex.sgztcm.qigong.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * 运行时权限
 */
public class PermisionUtils {

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static final String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * 没有存储写权限时向用户申请
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Only the write permission is checked, but both permissions are requested together.
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}
	}
}
