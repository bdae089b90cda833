/*
 * Stand-in for the support library's android.support.v4.content.PermissionChecker (served only as an AAR).
 * Hands on to Context.checkSelfPermission.
 */
package android.support.v4.content;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

	public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
