/*
 * Eagerly created singleton whose static methods print to standard output, with six spaces between
 * tag and message. The one-argument d prints nothing.
 */
package com.dh.log.base.util;

public class JavaLog {

	private static JavaLog javaLog = new JavaLog();

	private JavaLog() {

	}

	public static JavaLog instance() {
		return javaLog;
	}

	public static void d(String str) {
	}

	public static void w(String str) {
		System.out.println("      " + str);
	}

	public static void e(String str) {
		System.out.println("      " + str);
	}

	public static void d(String tag, String str) {
		System.out.println(tag + "      " + str);
	}

	public static void w(String tag, String str) {
		System.out.println(tag + "      " + str);
	}

	public static void e(String tag, String str) {
		System.out.println(tag + "      " + str);
	}
}
