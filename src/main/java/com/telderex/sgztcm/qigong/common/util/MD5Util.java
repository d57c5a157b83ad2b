/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 32-character lowercase hex digest.
 */
package com.telderex.sgztcm.qigong.common.util;

import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class MD5Util {

	/**
	 * 字符串（UTF-8）的MD5，32位小写十六进制
	 */
	public static String md5Encode(String str) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff turns a negative byte into 0 to 255 before formatting, and %02x
			// pads, so byte 5 gives 05.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
