/*
 * Stand-in for the support library's android.support.multidex.MultiDex (served only as an AAR).
 * The host here (Robolectric, a JVM) loads every class from one class path, so there is nothing to install.
 */
package android.support.multidex;

import android.content.Context;

public class MultiDex {

	public static void install(Context context) {
	}
}
