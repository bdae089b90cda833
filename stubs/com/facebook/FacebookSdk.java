// Stand-in for the Facebook SDK (com.facebook, served only as AARs): a plain sign-in/share service, no real Facebook.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static synchronized boolean isInitialized() {
		return applicationContext != null;
	}

	public static String getSdkVersion() {
		return "4.41.0";
	}
}
