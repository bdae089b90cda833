// Stand-in for the Facebook SDK's resource class com.facebook.R (its AAR's resources): the ids of the strings the
// SDK's callers use, looked up by name in the running application's resources (0 when it has none).
package com.facebook;

import android.app.ActivityThread;
import android.app.Application;

public final class R {

	public static final class string {
		public static final int com_facebook_loginview_log_out_action = id("com_facebook_loginview_log_out_action");
		public static final int com_facebook_loginview_cancel_action = id("com_facebook_loginview_cancel_action");
		public static final int com_facebook_loginview_logged_in_as = id("com_facebook_loginview_logged_in_as");
		public static final int com_facebook_loginview_logged_in_using_facebook =
				id("com_facebook_loginview_logged_in_using_facebook");

		private static int id(String name) {
			Application app = ActivityThread.currentApplication();
			return app == null ? 0 : app.getResources().getIdentifier(name, "string", app.getPackageName());
		}
	}
}
