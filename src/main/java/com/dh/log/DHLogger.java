package com.dh.log;

import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.util.DHLogUtils;
import com.dh.log.base.util.JavaLog;
import com.dh.logsdk.log.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 日志模块的入口: 按标记(DHBaseHandler.tag())分发给DHLogInit注册的处理器
 */
public final class DHLogger {

	private static final String TAG = "DHLogger";
	private static final Map<String, DHBaseHandler> handlers = new ConcurrentHashMap<>();
	// DHLogInit的loggerType, 0: 不输出
	static int loggerType = 0;

	private DHLogger() {
	}

	static void register(DHBaseHandler handler) {
		handlers.put(handler.tag(), handler);
	}

	public static void d(String msg) {
		print('d', msg);
	}

	public static void w(String msg) {
		print('w', msg);
	}

	public static void e(String msg) {
		print('e', msg);
	}

	public static void d(String event, String tag, String json) {
		log(event, tag, json, 'd');
	}

	public static void w(String event, String tag, String json) {
		log(event, tag, json, 'w');
	}

	public static void e(String event, String tag, String json) {
		log(event, tag, json, 'e');
	}

	public static void log(String event, String tag, String json) {
		DHBaseHandler handler = tag == null ? null : handlers.get(tag);
		if (handler == null) {
			d("no log handler for tag " + tag + " " + event);
			return;
		}
		handler.log(event, tag, json);
	}

	private static void log(String event, String tag, String json, char level) {
		DHBaseHandler handler = tag == null ? null : handlers.get(tag);
		if (handler == null) {
			d("no log handler for tag " + tag + " " + event);
			return;
		}
		handler.log(event, tag, json, level);
	}

	private static void print(char level, String msg) {
		if (loggerType == 0 || msg == null) {
			return;
		}
		if (!DHLogUtils.isAndroid()) {
			if (level == 'e') {
				JavaLog.e(TAG, msg);
			} else if (level == 'w') {
				JavaLog.w(TAG, msg);
			} else {
				JavaLog.d(TAG, msg);
			}
		} else if (level == 'e') {
			Log.e(TAG, msg);
		} else if (level == 'w') {
			Log.w(TAG, msg);
		} else {
			Log.d(TAG, msg);
		}
	}
}
