/*
 * Turns bytes into Base64 text: encode uses the DEFAULT flag, which inserts line breaks, while
 * encodeVin emits one unbroken line.
 */
package com.evrivel.dualmode.util;

import android.util.Base64;

/**
 * Base64编码
 */
public class Base64Utils {

	public Base64Utils() {
	}

	/**
	 * 标准Base64编码
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	/**
	 * 车架号识别用的Base64编码，不换行
	 */
	public static String encodeVin(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
