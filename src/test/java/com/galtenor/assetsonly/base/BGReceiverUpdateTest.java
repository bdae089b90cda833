package com.galtenor.assetsonly.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dh.stub.LebianServer;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J34: a connectivity change reaches BGReceiver, which starts BaseService: update check, module download, md5, unzip, versions. */
@RunWith(RobolectricTestRunner.class)
public class BGReceiverUpdateTest {

	private LebianServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void connectivityChangeDownloadsNewerModuleAndRecordsItsVersion() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server = LebianServer.start();
		server.module("main", 5, LebianModules.zip(ModuleManager.MAIN_JAR));
		LebianModules.pointAt(app, server);

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BaseService.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("from", 0));

		Robolectric.buildService(BaseService.class, started).create().get().onHandleIntent(started);

		String query = server.server().received("/chksdkupdate.php").get(0).query;
		assertTrue(query, query.contains("&mainver=-1&"));
		assertEquals(1, server.server().received("/modules/main.zip").size());
		assertEquals(5, PreferencesHelper.getInt(app, "lebian_module_base", "newmain", -1));
		String sdkDir = app.getApplicationInfo().dataDir + "/.lebiansdk/";
		assertTrue(new File(sdkDir, ModuleManager.MAIN_JAR).exists());
		assertEquals(5, ModuleManager.getInstance(app).getMainVer());
	}
}
