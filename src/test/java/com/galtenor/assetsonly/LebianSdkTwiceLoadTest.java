package com.galtenor.assetsonly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dh.stub.LebianServer;
import com.galtenor.assetsonly.base.BaseService;
import com.galtenor.assetsonly.base.LebianModules;
import com.galtenor.assetsonly.base.ModuleManager;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J34: LebianSdk.twiceLoad (as TelvaToSDKDianHun calls it at start) installs the modules and starts BaseService, which updates them. */
@RunWith(RobolectricTestRunner.class)
public class LebianSdkTwiceLoadTest {

	private LebianServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void twiceLoadStartsBaseServiceWhichUpdatesModules() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server = LebianServer.start();
		server.module("must", 7, LebianModules.zip(ModuleManager.MUST_JAR));

		LebianSdk.twiceLoad(app);
		LebianModules.pointAt(app, server); // after init, which clears the module prefs of a fresh install

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BaseService.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("from", 0));
		// the IntentService's worker call, run here
		ReflectionHelpers.callInstanceMethod(Robolectric.buildService(BaseService.class, started).create().get(),
				"onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started));

		assertEquals(7, PreferencesHelper.getInt(app, "lebian_module_base", "newmust", -1));
		assertEquals(7, ModuleManager.getInstance(app).getMustVer());
	}
}
