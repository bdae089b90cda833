// Stand-in for Google Play services' GoogleSignInApi (com.google.android.gms.auth.api.signin; plain sign-in
// stand-in, no real Google). The sign-in screen is played by the stand-in: the intent from getSignInIntent carries
// the user's answer, the account a test set through setAccountToSignIn (none: the user cancels), and is the data the
// screen returns to the caller's onActivityResult, which the host (the test, under Robolectric) delivers.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	private GoogleSignInAccount accountToSignIn;

	/** The account the user signs in with on the stand-in's sign-in screen; null: the user cancels. */
	public synchronized void setAccountToSignIn(GoogleSignInAccount account) {
		accountToSignIn = account;
	}

	public synchronized Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(ACTION_SIGN_IN).putExtra("account", accountToSignIn);
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getSerializableExtra("account");
		return new GoogleSignInResult(account, account != null ? new Status(0, null)
				: new Status(12501, "SIGN_IN_CANCELLED"));
	}

	public PendingResult<Status> signOut(GoogleApiClient client) {
		return new PendingResult<Status>(client.isConnected() ? new Status(0, null)
				: new Status(17, "API_NOT_CONNECTED"));
	}
}
