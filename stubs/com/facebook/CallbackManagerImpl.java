// Stand-in for the Facebook SDK's CallbackManager implementation (com.facebook; plain sign-in/share stand-in).
// The stand-in's screens (login, share, game request) answer with deliver(): the result goes, on the main
// thread, to the manager that last registered a callback for that request code, as the host's
// onActivityResult forwarding would bring it.
package com.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {

	public interface Callback {
		void onActivityResult(int resultCode, Intent data);
	}

	private static final Map<Integer, CallbackManagerImpl> LAST_REGISTERED = new HashMap<Integer, CallbackManagerImpl>();
	private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
		synchronized (LAST_REGISTERED) {
			LAST_REGISTERED.put(requestCode, this);
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		if (callback == null) {
			return false;
		}
		callback.onActivityResult(resultCode, data);
		return true;
	}

	public static void deliver(final int requestCode, final int resultCode, final Intent data) {
		final CallbackManagerImpl manager;
		synchronized (LAST_REGISTERED) {
			manager = LAST_REGISTERED.get(requestCode);
		}
		if (manager != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					manager.onActivityResult(requestCode, resultCode, data);
				}
			});
		}
	}
}
