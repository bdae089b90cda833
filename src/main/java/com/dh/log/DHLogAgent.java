package com.dh.log;

import android.content.Context;

import com.dh.logsdk.log.Log;

/**
 * SDK 事件日志：记录初始化的版本信息与各事件（LogEvent）
 */
public class DHLogAgent {

	private static final DHLogAgent instance = new DHLogAgent();
	private String sdkVersion = "";
	private String pluginVersions = "";

	private DHLogAgent() {
	}

	public static DHLogAgent getInstance() {
		return instance;
	}

	public void initLog(Context context, String sdkVersion, String pluginVersions) {
		this.sdkVersion = sdkVersion;
		this.pluginVersions = pluginVersions;
		Log.i("DHLogAgent init sdk " + sdkVersion + " plugins " + pluginVersions);
	}

	public void onEvent(Context context, String event, String type) {
		onEvent(context, event, type, "");
	}

	public void onEvent(Context context, String event, String type, String msg) {
		Log.i("DHLogAgent event " + event + " " + type + " " + msg + " (sdk " + sdkVersion + ", " + pluginVersions + ")");
	}
}
