// Stand-in for Google Play services' Api (com.google.android.gms.common.api; plain sign-in stand-in): names an API
// a GoogleApiClient connects to.
package com.google.android.gms.common.api;

public final class Api<O> {

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
