package com.dh.platform.channel.google.utils;

/**
 * Base64 as the Google channel sends tokens: standard alphabet, padded, one line.
 */
public class Base64 {

	private Base64() {
	}

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
