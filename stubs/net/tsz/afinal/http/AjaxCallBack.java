/*
 * Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (afinal 0.5.1 form; afinal is not on Maven Central).
 * Only the members the project calls. FinalHttp calls them on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
