/*
 * Checks that a string is an 11-digit mobile number starting with 1 and then a digit from 3 to 9.
 */
package com.telderex.sgztcm.qigong.common.util;

/**
 * 手机号格式校验
 */
public class PhoneFormatCheckUtils {

	/**
	 * 大陆手机号：1开头，第二位3-9，共11位数字
	 */
	public static boolean isPhoneLegal(String str) {
		return str != null && str.matches("1[3-9]\\d{9}");
	}
}
