package com.dh.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.dh.DHSDKHelper;
import com.dh.app.DHProxyFactory;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.stub.LogServer;
import com.google.firebase.analytics.FirebaseAnalytics;

/** J22: with dh_analysisName=adjust and use_firebase, events reach Adjust, Firebase and the dianhun track server. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

	private LogServer server;
	private Activity activity;

	@After
	public void tearDown() {
		Bundle meta = DHMetaDataUtils.getMetaData(RuntimeEnvironment.getApplication());
		meta.remove("dh_analysisName");
		meta.remove("use_firebase");
		meta.remove("do_not_check_permission");
		server.stop();
	}

	/** The configuration, then the app start as com.dh.app.DHApplication runs the plugins' Applications. */
	@Before
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Bundle meta = DHMetaDataUtils.getMetaData(app);
		meta.putString("dh_analysisName", "adjust");
		meta.putBoolean("use_firebase", true);
		meta.putBoolean("do_not_check_permission", true);
		DHFramework.getInstance().getConf(app);
		server = LogServer.start();
		CacheManager.put("track", new JSONObject().put("url", server.trackUrl()).toString());

		DHProxyFactory.attachProxyBaseContext(app, app.getBaseContext());
		DHProxyFactory.onProxyCreate(app);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void payEventReachesAdjustAndFirebaseAndGameEventsTheTrackServer() throws Exception {
		final List<String> results = new ArrayList<>();
		DHSDKHelper.getInstance().init(activity, new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String data) {
				results.add(requestCode + "," + resultCode + "," + data);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		assertTrue(results.get(0), results.get(0).startsWith("0,0,init ok") && results.get(0).contains("[2 : operation ok]"));

		HashMap<String, Object> pay = new HashMap<>();
		pay.put("revenue", 199);
		pay.put("currency", "EUR");
		pay.put("orderId", "order-1");
		DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "sdk_pay", pay);
		List<AdjustEvent> events = Adjust.getTrackedEvents();
		AdjustEvent event = events.get(events.size() - 1);
		assertEquals("dhpay1", event.getEventToken());
		assertEquals(1.99, event.getRevenue(), 1e-9);
		assertEquals("EUR", event.getCurrency());
		assertEquals("order-1", event.getOrderId());

		pay.put("track_platform", "firebase");
		DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "sdk_pay", pay);
		List<Pair<String, Bundle>> logged = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
		Pair<String, Bundle> firebase = logged.get(logged.size() - 1);
		assertEquals("sdk_pay", firebase.first);
		assertEquals("order-1", firebase.second.getString("orderId"));
		assertEquals("199", firebase.second.getString("revenue"));

		HashMap<String, Object> login = new HashMap<>();
		login.put("track_platform", "dianhun");
		login.put("role_id", "r1");
		DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "login", login);
		List<JSONObject> records = server.await(LogServer.TRACK, 2, 5000);
		assertEquals(2, records.size());
		List<String> types = new ArrayList<>();
		for (JSONObject record : records) {
			types.add(record.getString("log_type"));
		}
		assertTrue(types.toString(), types.contains("appstart") && types.contains("login"));
		assertEquals("r1", records.get(types.indexOf("login")).getString("role_id"));
	}

	/** The game's own pay events are left to the SDK; other events go under their name with their values. */
	@Test
	public void adjustTakesTheGamesEventsByTheirRules() {
		DHAnalysis analysis = DHAnalysis.getInstance();
		int before = Adjust.getTrackedEvents().size();
		HashMap<String, Object> values = new HashMap<>();
		values.put("revenue", 299);
		analysis.trackEvent(activity, "pay", values);
		analysis.trackEvent(activity, "dhpay1", values);
		assertEquals(before, Adjust.getTrackedEvents().size());

		values.put("level", "12");
		analysis.trackEvent(activity, "lvup01", values);
		values.put("revenue", "499");
		values.put("even_type", "pay");
		values.put("orderId", "order-2");
		analysis.trackEvent(activity, "pay", values);
		List<AdjustEvent> events = Adjust.getTrackedEvents();
		assertEquals(before + 2, events.size());
		AdjustEvent level = events.get(before);
		assertEquals("lvup01", level.getEventToken());
		assertEquals("12", level.getPartnerParameters().get("level"));
		assertEquals(null, level.getRevenue());
		AdjustEvent pay = events.get(before + 1);
		assertEquals("dhpay1", pay.getEventToken());
		assertEquals(4.99, pay.getRevenue(), 1e-9);
		assertEquals("USD", pay.getCurrency());
		assertEquals("order-2", pay.getOrderId());
	}
}
