package com.dh.logsdk.log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.os.Environment;

/**
 * The DH log SDK: prints to logcat under the tag prefix when print is on,
 * appends to a log file in the folder named by setPath when write is on,
 * and reports errors when error is on.
 */
public final class Log {

	private static boolean print = true;
	private static boolean write = false;
	private static boolean error = true;
	private static String tagPrefix = "DHSDK";
	private static String path = "dhsdk";

	private Log() {
	}

	public static void setPrint(boolean print) {
		Log.print = print;
	}

	public static void setWrite(boolean write) {
		Log.write = write;
	}

	public static void setError(boolean error) {
		Log.error = error;
	}

	public static void setCustomTagPrefix(String prefix) {
		tagPrefix = prefix;
	}

	public static void setPath(String path) {
		Log.path = path;
	}

	public static void v(String msg) {
		log(android.util.Log.VERBOSE, tagPrefix, msg, null);
	}

	public static void d(String msg) {
		log(android.util.Log.DEBUG, tagPrefix, msg, null);
	}

	public static void d(String tag, String msg) {
		log(android.util.Log.DEBUG, tag(tag), msg, null);
	}

	public static void i(String msg) {
		log(android.util.Log.INFO, tagPrefix, msg, null);
	}

	public static void i(String tag, String msg) {
		log(android.util.Log.INFO, tag(tag), msg, null);
	}

	public static void w(String msg) {
		log(android.util.Log.WARN, tagPrefix, msg, null);
	}

	public static void w(String tag, String msg) {
		log(android.util.Log.WARN, tag(tag), msg, null);
	}

	public static void e(String msg) {
		log(android.util.Log.ERROR, tagPrefix, msg, null);
	}

	public static void e(String tag, String msg) {
		log(android.util.Log.ERROR, tag(tag), msg, null);
	}

	public static void e(String msg, Throwable tr) {
		log(android.util.Log.ERROR, tagPrefix, msg, tr);
	}

	private static String tag(String tag) {
		return tagPrefix + ":" + tag;
	}

	private static void log(int priority, String tag, String msg, Throwable tr) {
		boolean isError = priority == android.util.Log.ERROR;
		if (isError ? !error : !print) {
			return;
		}
		String text = String.valueOf(msg) + (tr == null ? "" : "\n" + android.util.Log.getStackTraceString(tr));
		android.util.Log.println(priority, tag, text);
		if (write) {
			writeFile(tag, text);
		}
	}

	private static synchronized void writeFile(String tag, String text) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), path);
			if (!dir.exists() && !dir.mkdirs()) {
				return;
			}
			FileWriter writer = new FileWriter(new File(dir, "dh_log.txt"), true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
					+ " " + tag + ": " + text + "\n");
			writer.close();
		} catch (Exception e) {
			// the log file is best effort
		}
	}
}
