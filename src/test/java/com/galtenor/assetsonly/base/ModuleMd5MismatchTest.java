package com.galtenor.assetsonly.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dh.stub.LebianServer;
import com.dh.stub.StubServer;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J34: a module whose download does not match the server's md5 is tried three times, then dropped: no version, no files. */
@RunWith(RobolectricTestRunner.class)
public class ModuleMd5MismatchTest {

	private LebianServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void moduleWithWrongMd5IsNotRecorded() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server = LebianServer.start();
		byte[] zip = LebianModules.zip(ModuleManager.UI_JAR);
		server.module("ui", 3, zip);
		zip[10] ^= 1; // changed on its way after the server took its md5
		LebianModules.pointAt(app, server);

		Intent intent = new Intent(app, BaseService.class).putExtra("from", 2)
				.putExtra("intent", new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Robolectric.buildService(BaseService.class, intent).create().get().onHandleIntent(intent);

		int fullDownloads = 0; // three tries; the 2nd and 3rd first ask to resume the kept file (Range)
		for (StubServer.Request request : server.server().received("/modules/ui.zip")) {
			fullDownloads += request.headers.containsKey("range") ? 0 : 1;
		}
		assertEquals(3, fullDownloads);
		assertEquals(-1, PreferencesHelper.getInt(app, "lebian_module_base", "newui", -1));
		String downloadDir = ModuleManager.getInstance(app).getDownloadDir();
		assertFalse(new File(downloadDir + "ui.zip.dload").exists());
		assertFalse(new File(downloadDir + "ui").exists());
		assertEquals(-1, ModuleManager.getInstance(app).getUIVer());
	}
}
