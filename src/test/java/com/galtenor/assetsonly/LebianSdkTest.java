package com.galtenor.assetsonly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.dh.stub.LebianServer;
import com.galtenor.assetsonly.base.LebianModules;
import com.galtenor.assetsonly.base.ModuleManager;
import com.galtenor.assetsonly.main.bwbx.BwbxUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J34: LebianSdk.queryUpdate answers the update server's state (generalInvoke 15); downloadFullRes hands on to the module (17). */
@RunWith(RobolectricTestRunner.class)
public class LebianSdkTest {

	private static int query(Application app) throws InterruptedException {
		final AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
		LebianSdk.queryUpdate(app, new IQueryUpdateCallback() {
			@Override
			public void onUpdateResult(int result) {
				code.set(result);
			}
		}, null);
		for (int i = 0; i < 500 && code.get() == Integer.MIN_VALUE; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return code.get();
	}

	@Test
	public void queryUpdateAnswersNoUpdateUpdateOrFailure() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LebianServer server = LebianServer.start();
		LebianModules.pointAt(app, server);
		try {
			assertEquals(2, query(app));
			server.module("ui", 4, LebianModules.zip(ModuleManager.UI_JAR));
			assertEquals(3, query(app));
		} finally {
			server.stop();
		}
		assertEquals(-1, query(app));
	}

	@Test
	public void downloadFullResHandsOnToTheModule() {
		Application app = RuntimeEnvironment.getApplication();
		LebianSdk.downloadFullRes(app);
		assertSame(app, BwbxUtil.fullResRequested);
	}
}
