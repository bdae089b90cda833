package com.dh.api.intercept;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;

import com.dh.api.DHApiManager;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.platform.utils.ChannelHelper;
import com.dh.stub.DHServerStub;
import com.dh.update.DHHeartbeatManager;

/**
 * J20: a China login whose userinfo carries anti-addiction settings goes through dh_config.json's "api"
 * after-handler LoginIntercept (as DHPlatform.login hands the union's result on): the game gets its login,
 * the warning is shown and the heartbeat reports to the heartbeat server, whose answer reaches the game as op 32.
 * Own sandbox (instrumentedPackages): the heartbeat keeps static state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dh.api")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginInterceptTest {

	private static DHServerStub server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = DHServerStub.startHttps();
	}

	@AfterClass
	public static void stopServer() {
		DHHeartbeatManager.stopHeartbeat();
		server.stop();
	}

	@Test
	public void antiAddictionLoginStartsTheHeartbeat() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		DHMetaDataUtils.putInt(game, "dh_appId", 1001);
		DHMetaDataUtils.putInt(game, "dh_channelId", 1058);
		JSONObject indulge = new JSONObject().put("realNameAuthLevel", 1).put("indulgeLevel", 1).put("bindPhone", 0)
				.put("indulge", 1).put("isRealNameAuth", 1).put("isAdult", 0).put("age", 15).put("heartbeatValue", 1)
				.put("sdkInfo", "minors may play 1 hour a day");
		String login = new JSONObject().put("logintype", "LoginType_Common").put("accountid", "42").put("account", "kid")
				.put("token", "t-42").put("userinfo", new JSONObject().put("indulge", indulge).toString()).toString();
		final List<String> results = new ArrayList<String>();
		IDHSDKCallback callback = new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String data) {
				results.add(requestCode + " " + resultCode + " " + data);
			}
		};

		DHApiManager.after(game, ChannelHelper.getChannelInstance("dianhun"), "login", callback, 1, 0, login);
		assertEquals("1 0 " + login, results.get(0));
		ShadowLooper.idleMainLooper();
		assertEquals("minors may play 1 hour a day", ShadowToast.getTextOfLatestToast());

		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && results.size() < 2) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals("32 0 {\"account_id\":\"42\"}", results.get(1));
		String[] ttl = server.server.received("/heartbeat").get(0).query.substring(4).split(",");
		assertEquals("42", ttl[0]);
		assertEquals("1001", ttl[1]);
		assertEquals("1", ttl[2]); // LoginType_Common
		assertEquals("t-42", ttl[3]);
		assertEquals("game", ttl[5]); // heartbeat.gamepart of dh_config.json
		assertEquals("1058", ttl[6]);
	}
}
