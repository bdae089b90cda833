// Stand-in for Google Play games services' Games (com.google.android.gms.games; plain sign-in stand-in).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

public final class Games {

	public static final Api<Void> API = new Api<Void>("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static PendingResult<Status> signOut(GoogleApiClient client) {
		return new PendingResult<Status>(client.isConnected() ? new Status(0, null)
				: new Status(17, "API_NOT_CONNECTED"));
	}
}
