// Stand-in for Google Play services' GoogleSignInOptions (com.google.android.gms.auth.api.signin; plain sign-in
// stand-in): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, null);
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, false, null);

	private final boolean games;
	private final boolean email;
	private final String serverClientId;

	private GoogleSignInOptions(boolean games, boolean email, String serverClientId) {
		this.games = games;
		this.email = email;
		this.serverClientId = serverClientId;
	}

	public static final class Builder {
		private final boolean games;
		private boolean email;
		private String serverClientId;

		public Builder(GoogleSignInOptions options) {
			games = options.games;
			email = options.email;
			serverClientId = options.serverClientId;
		}

		public Builder requestEmail() {
			email = true;
			return this;
		}

		public Builder requestIdToken(String serverClientId) {
			this.serverClientId = serverClientId;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(games, email, serverClientId);
		}
	}
}
