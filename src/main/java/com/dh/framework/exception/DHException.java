/*
 * An exception that can log itself and can also act as an uncaught-exception handler. On
 * construction it captures whatever default handler is installed at that moment. As a handler it
 * logs every non-null throwable to both the log SDK and the platform log. It passes control to the
 * captured handler only when given null.
 */
package com.dh.framework.exception;

import android.content.Context;
import android.os.Build;

import com.dh.framework.constant.DHConst;
import com.dh.logsdk.log.Log;

public class DHException extends Exception implements Thread.UncaughtExceptionHandler {

	private static final long serialVersionUID = -9122351267332694076L;

	/**
	 * Captured at construction, so installing this object as the default afterwards still leaves
	 * it a reference to the previous handler.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler = null;

	public DHException() {
		this("DHException: ", null);
	}

	public DHException(String detailMessage) {
		this(detailMessage, null);
	}

	public DHException(Throwable throwable) {
		this("DHException: ", throwable);
	}

	public DHException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void log() {
		String msg = this.getMessage();
		Throwable throwable = this.getCause();
		if (throwable == null) {
			// Without a cause, the exception itself is logged so its own stack trace still
			// appears.
			throwable = this;
		}

		Log.e(msg, throwable);
	}

	public void logPrivacy() {
		String msg = this.getMessage();
		Throwable throwable = this.getCause();
		if (throwable == null) {
			throwable = this;
		}

		Log.e(msg, throwable);
	}

	/*
	 * 生成异常报告文本
	 */
	private String buildCrashReport(Context context, Throwable ex) {
		StringBuilder exceptionStr = new StringBuilder();

		exceptionStr.append("Android: ").append(Build.VERSION.RELEASE).append("(")
				.append(Build.MODEL).append(")\n");

		exceptionStr.append("Exception: ").append(ex.getMessage()).append("\n");

		StackTraceElement[] elements = ex.getStackTrace();
		for (StackTraceElement element : elements) {
			exceptionStr.append(element.toString()).append("\n");
		}

		return exceptionStr.toString();
	}

	private boolean handleUncaught(Throwable ex) {

		if (ex == null)
			return false;

		// Forces error output on even when dh_log metadata turned logging off.
		Log.setError(true);
		Log.e(null, ex);
		android.util.Log.e(DHConst.LOG_TAG, "uncaughtException:", ex);

		return true;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleUncaught(ex)) {
			if (this.defaultHandler != null) {
				this.defaultHandler.uncaughtException(thread, ex);
			}
		}
	}
}
