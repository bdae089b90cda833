// Stand-in for Adjust's AdjustConfig (com.adjust.sdk; plain analytics stand-in): the app token and environment.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	final String appToken;
	final String environment;
	private LogLevel logLevel;
	private boolean sendInBackground;
	private boolean readMobileEquipmentIdentity;

	public AdjustConfig(Context context, String appToken, String environment) {
		this.appToken = appToken;
		this.environment = environment;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public void setSendInBackground(boolean sendInBackground) {
		this.sendInBackground = sendInBackground;
	}

	public void setReadMobileEquipmentIdentity(boolean readMobileEquipmentIdentity) {
		this.readMobileEquipmentIdentity = readMobileEquipmentIdentity;
	}
}
