// Stand-in for Google Play services' ResultCallback (com.google.android.gms.common.api; plain sign-in stand-in).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

	void onResult(R result);
}
