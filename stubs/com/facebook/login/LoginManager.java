// Stand-in for the Facebook SDK's LoginManager (com.facebook.login; plain sign-in stand-in, no real Facebook).
// The login screen is played by the stand-in: it answers the fragment that asked through its onActivityResult,
// which the fragment forwards to its CallbackManager. The user signs in with the account a test set through
// setAccountToSignIn; with none set, the user cancels.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

	static final int LOGIN_REQUEST_CODE = 0xface;
	private static final LoginManager INSTANCE = new LoginManager();
	private static AccessToken accountToSignIn;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	/** The account the user signs in with on the stand-in's login screen; null: the user cancels. */
	public static synchronized void setAccountToSignIn(AccessToken accessToken) {
		accountToSignIn = accessToken;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					AccessToken token = new AccessToken(data.getStringExtra("access_token"),
							data.getStringExtra("user_id"), null);
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
		final Intent data;
		synchronized (LoginManager.class) {
			data = accountToSignIn == null ? null : new Intent()
					.putExtra("access_token", accountToSignIn.getToken())
					.putExtra("user_id", accountToSignIn.getUserId());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				fragment.onActivityResult(LOGIN_REQUEST_CODE, data != null ? Activity.RESULT_OK
						: Activity.RESULT_CANCELED, data);
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
