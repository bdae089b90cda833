package com.dh.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.dh.callback.IDHSDKCallback;

/** J28: with the DH pay plugin installed, the router opens it with the SDK's settings and its answer reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class RouterManagerTest {

	@Test
	public void opensTheInstalledPayPluginAndHandsItsResultBack() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ComponentName main = new ComponentName(InstallManager.PLUGIN_PACKAGE_NAME, "com.dhpay.plugin.app.MainActivity");
		ActivityInfo mainInfo = new ActivityInfo();
		mainInfo.packageName = main.getPackageName();
		mainInfo.name = main.getClassName();
		mainInfo.exported = true;
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = main.getPackageName();
		plugin.applicationInfo = new ApplicationInfo();
		plugin.applicationInfo.packageName = main.getPackageName();
		plugin.activities = new ActivityInfo[]{mainInfo};
		mainInfo.applicationInfo = plugin.applicationInfo;
		shadowOf(activity.getPackageManager()).installPackage(plugin);

		final StringBuilder result = new StringBuilder();
		RouterManager.router(activity, "pay", "pay", new JSONObject().put("amount", 6), new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String data) {
				result.append(requestCode).append(' ').append(resultCode).append(' ').append(data);
			}
		});

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(main, started.getComponent());
		assertEquals("dh", started.getData().getScheme());
		JSONObject data = new JSONObject(started.getData().getQueryParameter("data"));
		assertEquals("pay", data.getString("type"));
		assertEquals("{\"amount\":6}", data.getString("param"));
		assertTrue(data.getBoolean("dh_log"));

		CallBackManager.receiverCallback("pay", new JSONObject().put("code", 0).put("requestCode", 2).put("result", "paid").toString());
		assertEquals("2 0 paid", result.toString());
	}
}
