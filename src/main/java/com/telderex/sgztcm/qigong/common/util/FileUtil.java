/*
 * Returns the qigong/cache directory on external storage as a path ending in a slash, creating it
 * first.
 */
package com.telderex.sgztcm.qigong.common.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 缓存目录（SD卡下qigong/cache/，以/结尾），不存在时创建
	 */
	public static String getCachePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "qigong/cache");
		dir.mkdirs();
		return dir.getPath() + "/";
	}
}
