package com.dh.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.content.SharedPreferences;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHSPUtils;
import com.dh.server.entities.DHAppCfg;
import com.dh.stub.DHServerStub;

/**
 * J1: the manifest's Application runs both chains; dh_config.json is applied and DHServer's
 * bootstrap (loaded through its initClass list) stores the server's answers.
 * Own sandbox (instrumentedPackages), so the bootstrap classes are loaded by this test's Application start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dh.server")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStartTest {

	private static DHServerStub server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = DHServerStub.startHttps();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void applicationAppliesConfigAndStoresBootstrapAnswers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof DHApplication);
		assertTrue(CacheManager.getString("api").contains("com.dh.api.intercept.LoginIntercept"));
		assertTrue(CacheManager.getString("heartbeat").contains("acptapi"));

		SharedPreferences ports = DHSPUtils.getInstance(app).getSharedPreferences("dh_portAddress");
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && (ports.getString("loginurl_v2", "").isEmpty()
				|| DHAppCfg.getCenterUrl(app).isEmpty() || CacheManager.getString("config_region").isEmpty())) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals("https://sdk-login-cn.gamesite-b.example/DHSDK/Action_UserLogin.aspx", ports.getString("loginurl", ""));
		assertEquals("https://sdk-login-global.example/usercenter/index.html", DHAppCfg.getCenterUrl(app));
		assertEquals("china", CacheManager.getString("config_region"));
		assertEquals(app.getPackageName(), CacheManager.getString("config_package"));
	}
}
