/*
 * Stand-in for the Naver Login SDK's OAuthLogin (com.nhn.android.naverlogin; plain sign-in stand-in, no Naver app or
 * server). The sign-in screen is played by the stand-in: the user signs in with the account a test set through
 * setAccountToSignIn (none: the user cancels), and gets a fresh access token. requestApi answers Naver's profile API
 * (v1/nid/me) for the current token, else Naver's "authentication failed"; logout forgets the token.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthLogin {

	private static final OAuthLogin instance = new OAuthLogin();
	private JSONObject accountToSignIn;
	private JSONObject signedIn;
	private String accessToken;

	public static OAuthLogin getInstance() {
		return instance;
	}

	/** The Naver user who signs in on the stand-in's sign-in screen; null: the user cancels. */
	public synchronized void setAccountToSignIn(String id, String email, String name) {
		try {
			accountToSignIn = id == null ? null : new JSONObject().put("id", id).put("email", email).put("name", name)
					.put("nickname", name).put("profile_image", "");
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void init(Context context, String clientId, String clientSecret, String clientName) {
	}

	public synchronized void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
		signedIn = accountToSignIn;
		accessToken = signedIn == null ? null : UUID.randomUUID().toString();
		handler.sendEmptyMessage(signedIn == null ? 0 : 1);
	}

	public synchronized String getAccessToken(Context context) {
		return accessToken;
	}

	public synchronized void logout(Context context) {
		signedIn = null;
		accessToken = null;
	}

	/** A call of Naver's open API with the user's token (blocking in the SDK; here answered at once). */
	public synchronized String requestApi(Context context, String token, String url) {
		try {
			if (token == null || !token.equals(accessToken) || !url.endsWith("/v1/nid/me")) {
				return new JSONObject().put("resultcode", "024").put("message", "Authentication failed").toString();
			}
			return new JSONObject().put("resultcode", "00").put("message", "success").put("response", signedIn).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
