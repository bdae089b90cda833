// Stand-in for Google Play services' GoogleSignInAccount (com.google.android.gms.auth.api.signin; plain sign-in
// stand-in): the signed-in user. A test makes one and hands it to Auth.GoogleSignInApi.setAccountToSignIn.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

public class GoogleSignInAccount implements Serializable {

	private final String id;
	private final String email;
	private final String displayName;
	private final String idToken;
	private final String photoUrl;

	public GoogleSignInAccount(String id, String email, String displayName, String idToken, String photoUrl) {
		this.id = id;
		this.email = email;
		this.displayName = displayName;
		this.idToken = idToken;
		this.photoUrl = photoUrl;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getIdToken() {
		return idToken;
	}

	public Uri getPhotoUrl() {
		return photoUrl != null ? Uri.parse(photoUrl) : null;
	}

	public Set<Scope> getGrantedScopes() {
		return Collections.emptySet();
	}
}
