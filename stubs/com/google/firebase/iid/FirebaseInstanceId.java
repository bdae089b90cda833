// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid; plain stand-in, no real Firebase): the
// instance's push token is a random one made on first use and kept for the process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private String token;

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public synchronized Task<InstanceIdResult> getInstanceId() {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		return new Task<InstanceIdResult>(new InstanceIdResult(token), null);
	}
}
