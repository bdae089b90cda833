// Stand-in for Firebase's FirebaseMessaging (com.google.firebase.messaging; plain stand-in, no real Firebase).
package com.google.firebase.messaging;

public class FirebaseMessaging {

	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
	private boolean autoInitEnabled;

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public void setAutoInitEnabled(boolean enable) {
		autoInitEnabled = enable;
	}
}
