// Stand-in for the Facebook SDK's AccessToken (com.facebook; plain sign-in stand-in). A test signs a user in by
// handing a token to LoginManager.setAccountToSignIn (or setCurrentAccessToken).
package com.facebook;

import java.util.Date;

public final class AccessToken {

	private static AccessToken current;
	private final String token;
	private final String userId;
	private final Date expires;

	public AccessToken(String token, String userId, Date expires) {
		this.token = token;
		this.userId = userId;
		this.expires = expires;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return current;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isExpired() {
		return expires != null && new Date().after(expires);
	}

	@Override
	public String toString() {
		return "{AccessToken userId:" + userId + "}";
	}
}
