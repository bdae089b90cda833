package com.dh.test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.ComponentName;

import com.dh.openapi.wechat.WXProxyCallback;

/** J35: WXProxyCallback (exported, WeChat calls it) and TestZendeskActivity are declared and open. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

	@Test
	public void declaredActivitiesOpen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, WXProxyCallback.class), 0).exported);
		assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, TestZendeskActivity.class), 0));
		assertNotNull(Robolectric.buildActivity(WXProxyCallback.class).setup().get().getWindow());
		assertNotNull(Robolectric.buildActivity(TestZendeskActivity.class).setup().get().getWindow());
	}
}
