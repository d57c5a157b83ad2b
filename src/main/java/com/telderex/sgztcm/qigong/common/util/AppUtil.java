/*
 * Static Android helpers for hiding the soft keyboard, reading the installed version code and
 * masking an account number for display. The two keyboard methods chain: the activity form finds
 * the focused view and passes it, with the input method service, to the view form.
 */
package com.telderex.sgztcm.qigong.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 应用工具类
 */
public class AppUtil {

	/**
	 * 隐藏软键盘
	 */
	public static void hidenSoftInput(InputMethodManager inputMethodManager, View view) {
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏当前焦点控件的软键盘
	 */
	public static void hiddenSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to use, so nothing is hidden.
		if (view != null) {
			hidenSoftInput((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE), view);
		}
	}

	/**
	 * 当前版本号，取不到时为0
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 账号脱敏：保留前3位和后4位，中间每位换成*，如 13800138000 显示为 138****8000；7位以内原样显示
	 */
	public static String custNoDesensitization(String custNo) {
		if (custNo == null || custNo.length() <= 7) {
			return custNo;
		}
		StringBuilder sb = new StringBuilder(custNo.substring(0, 3));
		// Appends length minus 7 stars, so the output keeps the input's length; for example, the
		// 8-character 12345678 becomes 123*5678.
		for (int i = 7; i < custNo.length(); i++) {
			sb.append('*');
		}
		return sb.append(custNo.substring(custNo.length() - 4)).toString();
	}
}
