// Stand-in for the Facebook SDK's FacebookCallback (com.facebook; plain sign-in/share stand-in).
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
