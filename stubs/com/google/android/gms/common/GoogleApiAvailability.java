// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common; plain stand-in): the
// stand-in's services are always there, so the availability check answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

	public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public boolean isUserResolvableError(int errorCode) {
		return false;
	}

	public void showErrorNotification(Context context, int errorCode) {
	}
}
