package com.dh.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.util.Base64;

import com.dh.framework.manager.CacheManager;
import com.dh.log.base.util.DHLogJson;
import com.dh.log.base.util.DHUtils;
import com.dh.log.error.DHErrorBaseInfo;
import com.dh.log.error.DHErrorHandler;
import com.dh.server.DHUrl;
import com.dh.stub.LogServer;

/** J23: an error logged through DHLogger tag "401" reaches the error log server with the base info. */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogUploadTest {

	private LogServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void errorEventArrivesWithTheBaseInfo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server = LogServer.start();
		CacheManager.put("log", new JSONObject().put("url", server.errorUrl()).put("filter", "").toString());

		// after the Application's start, as DHPlatform's start observer joins the error logger
		DHLogInit.builder()
				.context(app)
				.tag("401")
				.loggerType(1)
				.errorHandle(2)
				.baseInfo(DHErrorBaseInfo.class)
				.register(new DHErrorHandler())
				.url(DHUrl.getTracErrkLogUrl(app))
				.put("dev_id", "device-1")
				.config(CacheManager.getString("log"))
				.fileDirectory(DHUtils.getExternalCacheDir(app).toString())
				.build();
		DHLogger.e("220000::SDK_CLIENT_INIT", "401", DHLogJson.Json().log("sdk init").toJson());

		List<JSONObject> records = server.await(LogServer.ERROR, 1, 5000);
		assertEquals(1, records.size());
		JSONObject record = records.get(0);
		assertEquals("220000::SDK_CLIENT_INIT", record.getString("event_id"));
		assertEquals("e", record.getString("log_level"));
		assertEquals("sdk init", new String(Base64.decode(record.getString("log"), Base64.DEFAULT), "UTF-8"));
		assertEquals("device-1", record.getString("dev_id"));
		assertEquals("android", record.getString("dev_os"));
		assertEquals(app.getPackageName(), record.getString("pkg_name"));
		assertTrue(record.has("product_id") && record.has("from_ch") && record.has("dev_brand"));
	}
}
