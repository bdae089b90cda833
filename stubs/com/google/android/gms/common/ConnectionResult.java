// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common; plain sign-in stand-in).
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + errorCode + "}";
	}
}
