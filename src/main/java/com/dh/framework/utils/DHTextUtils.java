/*
 * Small string helpers: UTF-8 conversion to bytes or streams, hex encoding, pattern checks, price
 * conversion between fen and yuan, and reordering of login-type lists so a given type comes last.
 */
package com.dh.framework.utils;

import android.text.TextUtils;

import com.dh.framework.exception.DHException;
import com.dh.logsdk.log.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DHTextUtils {

	private static final String TAG = "StringUtils";

	public static boolean isEmpty(String str) {
		// 长度为0的非null的字符串也会被判断为空
		return TextUtils.isEmpty(str);
	}

	public static InputStream String2InpustStream(String str)
			throws UnsupportedEncodingException {
		ByteArrayInputStream stream = null;
		stream = new ByteArrayInputStream(str.getBytes("UTF-8"));
		return stream;
	}

	/**
	 * Falls back to the platform default charset if UTF-8 is reported unsupported; a null str
	 * throws NullPointerException.
	 */
	public static byte[] stringToByte(String str) {
		byte[] data = null;
		try {
			data = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			new DHException(e).log();
			data = str.getBytes();
		}
		return data;
	}

	public static String byteToString(byte[] data) {
		String str = null;
		try {
			str = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException:" + e.toString());
			str = new String(data);
		}
		return str;
	}

	/**
	 * byte 转十六进制字符串
	 */
	public static String byteToHexString(byte[] bytes) {
		// Each byte becomes two lowercase hex digits; the & 0xff makes negatives unsigned, e.g. -1
		// gives "ff", not "ffffffff".
		StringBuilder buf = new StringBuilder(bytes.length * 2);
		for(byte b:bytes) {
			buf.append(String.format("%02x",Integer.valueOf(b & 0xff)));
		}
		return buf.toString();
	}

	/**
	 * 是否只包含数字、字母与@._
	 */
	public static boolean isNumAndLetter(String s) {
		return isPattern(s, "^[0-9a-zA-Z@._]+$");
	}

	/**
	 * 是否匹配
	 */
	public static boolean isPattern(String s, String pattern) {
		Boolean isMatch = false;
		// The pattern is compiled on every call, and matches() requires the whole string to match,
		// not just part of it.
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(s);
		if (m.matches()) {
			isMatch = true;
		}
		return isMatch;
	}

	/**
	 * 是否由相同的字符组成
	 */
	public static boolean equalStr(String numOrStr) {
		boolean result = true;
		// Needs a non-empty string, since charAt(0) throws on ""; a single character returns true.
		char firstChar = numOrStr.charAt(0);
		for (int i = 0; i < numOrStr.length(); i++) {
			if (firstChar != numOrStr.charAt(i)) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * The empty check runs first because "^[0-9]*$" alone would accept "".
	 */
	public static boolean isNum(String Str) {
		// ^[0-9]*$
		return !TextUtils.isEmpty(Str) ? Str.matches("^[0-9]*$") : false;
	}

	public static boolean isUrl(String url) {
		if (!isEmpty(url)) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 改变首字母大写
	 */
	public static String toFirstLetterUpperCase(String str) {
		if (str != null) {
			// Strings shorter than two characters are returned unchanged, e.g. "a" stays "a".
			if (str.length() >= 2) {
				str = str.substring(0, 1).toUpperCase(Locale.ENGLISH)
						+ str.substring(1, str.length());
			}
		}
		return str;
	}

	/**
	 * 将分钱转元
	 */
	public static float priceFenToYuan(int fen) {
		// Scales up by 100 then divides by 10000, e.g. 1234 fen gives 123400 / 10000 = 12.34 yuan.
		int price = Math.round(fen * 100);
		return price/10000F;
	}

	/**
	 * 将元转分
	 */
	public static int priceYuanToFen(float yuan) {
		// Rounds to the nearest fen, e.g. 9.99 yuan gives 999.
		return Math.round(yuan * 100);
	}

	/**
	 * 海外登录方式排序
	 */
	public static String[] sortOverseaLoginType(String[] loginType) {
		return sortTypes(loginType, "esoul");
	}

	/**
	 * 国内登录方式排序
	 */
	public static String[] sortDomsticLoginType(String[] loginType) {
		return sortTypes(loginType, "dianhun");
	}

	/**
	 * Moves id to the last slot and keeps the other entries in order, e.g. {"dianhun","qq","wx"}
	 * with id "dianhun" gives {"qq","wx","dianhun"}. Without id, or for null or empty input, the
	 * same array is returned; each extra copy of id leaves a null slot just before the last.
	 */
	private static String[] sortTypes(String[] loginType, String id) {
		if (loginType == null || loginType.length <= 0) {
			return loginType;
		}
		boolean isContain = false;
		for (String ltype : loginType) {
			if (id.equals(ltype)) {
				isContain = true;
			}
		}
		String[] ltnews = new String[loginType.length];
		if (isContain) {
			int index = 0;
			for (String ltype : loginType) {
				if (!id.equals(ltype)) {
					ltnews[index] = ltype;
					index++;
				}
			}
			ltnews[loginType.length - 1] = id;
			return ltnews;
		}
		return loginType;
	}
}
