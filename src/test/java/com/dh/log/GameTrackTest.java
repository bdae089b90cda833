package com.dh.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.dh.framework.manager.CacheManager;
import com.dh.log.base.util.DHUtils;
import com.dh.log.game.DHGameBaseInfo;
import com.dh.log.game.DHGameHandler;
import com.dh.stub.LogServer;
import com.dh.stub.StubServer;

/** J22 (dianhun): tracked events through DHLogger tag "101" reach the track server; failed posts wait in track.log. */
@RunWith(RobolectricTestRunner.class)
public class GameTrackTest {

	private final List<LogServer> servers = new ArrayList<>();

	@After
	public void stopServers() {
		for (LogServer server : servers) {
			server.stop();
		}
	}

	/** After the Application's start, as DHAnalysis2dianhun.startLogger joins the game logger, its config from the settings key "track". */
	private void startLogger(Activity activity, String trackUrl, String cache) throws Exception {
		CacheManager.put("track", new JSONObject().put("url", trackUrl).toString());
		DHLogInit.builder()
				.context(activity)
				.tag("101")
				.baseInfo(DHGameBaseInfo.class)
				.register(new DHGameHandler())
				.url("")
				.put("dev_uuid", "uuid-1")
				.put("sdk_ver", String.valueOf(1.71F))
				.config(CacheManager.getString("track"))
				.fileDirectory(cache)
				.build();
	}

	private LogServer startServer() throws Exception {
		LogServer server = LogServer.start();
		servers.add(server);
		return server;
	}

	@Test
	public void trackedEventArrivesWithTheBaseInfo() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LogServer server = startServer();
		startLogger(activity, server.trackUrl(), activity.getCacheDir().toString());

		DHLogger.log("appstart", "101", new JSONObject().put("start_type", "1").toString());

		List<JSONObject> records = server.await(LogServer.TRACK, 1, 5000);
		assertEquals(1, records.size());
		JSONObject record = records.get(0);
		assertEquals("appstart", record.getString("log_type"));
		assertEquals("1", record.getString("start_type"));
		assertEquals("uuid-1", record.getString("dev_uuid"));
		assertEquals(activity.getPackageName(), record.getString("pkg_name"));
		assertTrue(record.has("channel_name") && record.has("product_id") && record.has("session_id"));
	}

	@Test
	public void failedPostIsKeptInTrackLogAndSentOnTheNextRun() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String cache = new File(activity.getCacheDir(), "retry").toString();
		File trackLog = new File(cache, "track.log");
		StubServer down = StubServer.start().route(LogServer.TRACK, new StubServer.Route() {
			@Override
			public StubServer.Response answer(StubServer.Request request) {
				return new StubServer.Response(503, "down");
			}
		});
		try {
			startLogger(activity, down.url(LogServer.TRACK), cache);
			DHLogger.log("login", "101", new JSONObject().put("account_id", "a1")
					.put("account_name", "n1").put("account_type", "1").toString());
			// the post and its 4 retries, then the first run's look into track.log
			long end = System.currentTimeMillis() + 10000;
			while (down.received(LogServer.TRACK).size() < 6 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			Thread.sleep(300);
		} finally {
			down.stop();
		}
		assertEquals(6, down.received(LogServer.TRACK).size());
		assertEquals(1, DHUtils.readFile(trackLog.toString()).size());

		LogServer server = startServer();
		startLogger(activity, server.trackUrl(), cache);
		DHLogger.log("logout", "101", new JSONObject().put("role_id", "r1").toString());

		List<JSONObject> records = server.await(LogServer.TRACK, 2, 5000);
		assertEquals(2, records.size());
		assertEquals("logout", records.get(0).getString("log_type"));
		assertEquals("login", records.get(1).getString("log_type"));
		assertEquals("a1", records.get(1).getString("account_id"));
		long end = System.currentTimeMillis() + 5000;
		while (trackLog.length() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(0, DHUtils.readFile(trackLog.toString()).size());
	}
}
