// Stand-in for the Facebook SDK's CallbackManager (com.facebook; plain sign-in/share stand-in): the host forwards
// activity results to it, and it hands each to the callback registered under that request code.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManagerImpl();
		}
	}
}
