package com.galtenor.assetsonly.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dh.stub.LebianServer;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** J34: when the update domain does not answer, BaseService asks getbk.php for the backup domain and checks there. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BackupDomainTest {

	private LebianServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void deadDomainIsReplacedByTheBackupDomain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LebianServer gone = LebianServer.start();
		LebianModules.pointAt(app, gone);
		gone.stop();
		SettingsReader.setIntSetting(app, "USE_HTTP_OR_HTTPS", 2);
		server = LebianServer.startHttps();
		server.backupDomain("tws.update-d.example/");

		Intent intent = new Intent(app, BaseService.class).putExtra("from", 2)
				.putExtra("intent", new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Robolectric.buildService(BaseService.class, intent).create().get().onHandleIntent(intent);

		String query = server.server().received("/getbk.php").get(0).query;
		assertTrue(query, query.contains("chid=800001&") && query.endsWith("&bssl=1"));
		assertEquals("tws.update-d.example/", PreferencesHelper.getString(app, "lebian_module_base", "sDomain", null));
		assertEquals(1, server.server().received("/chksdkupdate.php").size());
	}
}
