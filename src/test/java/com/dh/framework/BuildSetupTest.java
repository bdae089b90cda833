package com.dh.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.dh.framework.utils.DHResourceUtils;

/** The resource APK and the manifest's meta-data reach the SDK under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildSetupTest {

	@Test
	public void sdkReadsItsResourcesAndMetaData() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("No network connection", DHResourceUtils.getString("dh_err_no_connection", context));
		DHFramework.DHConfig conf = DHFramework.getInstance().getConf(context);
		assertTrue(conf.isInit());
		assertEquals("true", String.valueOf(conf.DATA.get("dh_log")));
	}
}
