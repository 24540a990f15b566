/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters, or null if hashing fails.
 */
package com.zalvatec.android.common.utils;

import java.security.MessageDigest;

/**
 * MD5工具
 */
public class MD5Util {

	/**
	 * 字符串的MD5值(32位小写十六进制)
	 */
	public static String stringToMD5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
				// "ff"; zero padding keeps 10 as "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
