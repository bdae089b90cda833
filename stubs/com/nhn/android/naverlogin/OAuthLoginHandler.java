/*
 * Stand-in for the Naver Login SDK's OAuthLoginHandler (com.nhn.android.naverlogin; plain sign-in stand-in): the
 * caller's answer to a sign-in, run on the main thread with whether the user signed in.
 */
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class OAuthLoginHandler extends Handler {

	public OAuthLoginHandler() {
		super(Looper.getMainLooper());
	}

	public abstract void run(boolean success);

	@Override
	public void handleMessage(Message msg) {
		run(msg.what == 1);
	}
}
