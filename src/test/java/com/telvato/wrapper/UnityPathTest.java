package com.telvato.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.dh.faq.channel.dianhunkf.DHFaq2dianhunkf;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.log.DHLogInit;
import com.dh.log.base.util.DHUtils;
import com.dh.log.error.DHErrorBaseInfo;
import com.dh.log.error.DHErrorHandler;
import com.dh.platform.channel.dh.DHPayWebDialog;
import com.dh.platform.utils.ChannelHelper;
import com.dh.platform.widget.SplashActivity;
import com.dh.stub.AccountRoutes;
import com.dh.stub.DHServerStub;
import com.dh.stub.LogServer;
import com.dh.stub.PayRoutes;
import com.dh.stub.StubServer;
import com.obtazo.mjjh.GameActivity;
import com.telvato.sdk.dianhun.DHLogEvent;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J29: Unity's calls through TelvaToUnityWrapper and TelvaToSDKDianHun to the DH SDK (dhunion), against the DH server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnityPathTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> initResults = new ArrayList<String>();
	private final List<String> loginResults = new ArrayList<String>();
	private DHServerStub server;
	private String sessionId;
	private Intent start;
	private Bundle metaData;

	private final TelvaToUnityWrapper.LoginCallback login = new TelvaToUnityWrapper.LoginCallback() {
		@Override
		public void callback(int code, String sessionId, String message) {
			loginResults.add(code + ":" + message);
			UnityPathTest.this.sessionId = sessionId;
		}
	};

	static void await(List<?> results, int n) throws InterruptedException {
		for (int i = 0; i < 500 && results.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The game's settings for the dhunion channel, pointed at the stand-in; then the launcher starts the game activity and Unity initializes. */
	@Before
	public void startGame() throws Exception {
		server = DHServerStub.start();
		metaData = new Bundle(DHMetaDataUtils.getMetaData(app));
		DHMetaDataUtils.putString(app, "dh_channelName", "dhunion");
		DHMetaDataUtils.putInt(app, "dh_mode", 1);
		DHMetaDataUtils.putInt(app, "dh_serverId", 9999);
		DHMetaDataUtils.putInt(app, "dh_appId", 1001);
		DHMetaDataUtils.putBoolean(app, "dh_eng", false);
		DHSPUtils.getInstance(app).getSharedPreferences("dh_portAddress").edit()
				.putString("guest_url", server.url(AccountRoutes.QUICK_LOGIN)).putString("loginurl_v2", server.root()).commit();
		ChannelHelper.clearLoginResult(app);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);

		SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		start = shadowOf(launcher).getNextStartedActivity();
		Robolectric.buildActivity(GameActivity.class, start).setup();
		TelvaToUnityWrapper.initialization(UnityPlayer.currentActivity, new TelvaToUnityWrapper.InitSDKCallback() {
			@Override
			public void callback(int code, String message) {
				initResults.add(code + ":" + message);
			}
		});
		await(initResults, 1);
	}

	@After
	public void stop() {
		server.stop();
		Bundle cached = DHMetaDataUtils.getMetaData(app);
		cached.clear();
		cached.putAll(metaData);
	}

	private String[] login() throws InterruptedException {
		TelvaToUnityWrapper.login(login);
		await(loginResults, 1);
		return loginResults.get(0).split("###");
	}

	@Test
	public void initializationCallsBack() {
		assertEquals("the launcher starts the game activity", GameActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("[0:]", initResults.toString());
	}

	@Test
	public void loginCallsBackWithTheServersAccount() throws Exception {
		String[] account = login();
		assertEquals("0:LoginType_Quick_Visitor", account[0]);
		assertEquals(server.accounts.byId(account[1]).token, account[2]);
		assertEquals("the account type: quick visitor", "[0:, 3:12_0]", initResults.toString());
		assertEquals(account[2], sessionId);
		assertTrue(TelvaToUnityWrapper.isLogin());
	}

	@Test
	public void logoutCallsBack() throws Exception {
		login();
		TelvaToUnityWrapper.logout();
		await(loginResults, 2);
		assertEquals("4:", loginResults.get(1));
		assertFalse(TelvaToUnityWrapper.isLogin());
	}

	@Test
	public void roleStatisticsReachThePlatform() throws Exception {
		login();
		TelvaToUnityWrapper.setChannelStatistics("{\"type\":1,\"zoneId\":3,\"zoneName\":\"S3\",\"roleId\":42,\"roleName\":\"hero\",\"roleLevel\":12}");
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject role = new JSONObject(CacheManager.getString("gameUserInfo"));
		assertEquals("42", role.getString("roleId"));
		assertEquals("hero", role.getString("roleName"));
		assertEquals("3", role.getString("areaId"));
	}

	@Test
	public void bindAccountQueriesTheLinkedChannels() throws Exception {
		String[] account = login();
		TelvaToUnityWrapper.generalInvoke(13);
		StubServer.Request query = null;
		for (int i = 0; i < 500 && query == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (StubServer.Request request : server.server.received(AccountRoutes.QUICK_LOGIN)) {
				if (request.body != null && request.body.contains("action=getbindchannel")) {
					query = request;
				}
			}
			Thread.sleep(10);
		}
		assertTrue(query.body.contains("userid=" + account[1]));
	}

	@Test
	public void customerServiceOpensTheSupportPageForTheRole() throws Exception {
		login();
		TelvaToUnityWrapper.setChannelStatistics("{\"type\":1,\"zoneId\":3,\"roleId\":42,\"roleName\":\"hero\",\"roleLevel\":12}");
		TelvaToUnityWrapper.generalInvoke(14);
		Dialog support = null;
		for (int i = 0; i < 500 && support == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof DHFaq2dianhunkf.WebDialog && dialog.isShowing()) {
					support = dialog;
				}
			}
			Thread.sleep(10);
		}
		assertNotNull(support);
	}

	@Test
	public void exitConfirmedFinishesTheGame() throws Exception {
		TelvaToUnityWrapper.exit();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(UnityPlayer.currentActivity.isFinishing());
	}

	private final List<String> payResults = new ArrayList<String>();

	private final TelvaToUnityWrapper.PayCallback pay = new TelvaToUnityWrapper.PayCallback() {
		@Override
		public void callback(int code, String orderId) {
			payResults.add(code + ":" + orderId);
		}
	};

	/**
	 * Pay needs the role statistics first; the DH pay of dhunion (dh_mode 1: the dh channel's pay) asks the pay host of
	 * the release build (https://sdk-pay-global.example, mapped to this machine) for its pay list; the player picks the
	 * web pay and the page reports success: Unity gets the order paid.
	 */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void payAfterRoleStatisticsCallsBackTheOrder() throws Exception {
		DHServerStub payHost = DHServerStub.startHttps();
		try {
			login();
			TelvaToUnityWrapper.setChannelStatistics("{\"type\":1,\"zoneId\":3,\"roleId\":42,\"roleName\":\"hero\",\"diamond\":5}");
			TelvaToUnityWrapper.pay("order-1", "42", "hero", "diamond60", "60 diamonds", "4.99", 2, "{\"group\":\"2\"}", pay);
			Fragment list = await("dh_pay_list_fragment");
			String query = payHost.server.received(PayRoutes.PAY_LIST).get(0).query;
			assertTrue(query, query.contains("areaid=3") && query.contains("price=998"));
			ListView rows = (ListView) list.getView().findViewById(DHResourceUtils.getId("dh_pay_list", app));
			rows.performItemClick(null, 1, 1); // sorted by the server's sort: google, then the web pay
			WebView page = (WebView) await("hpay").getView().findViewById(DHResourceUtils.getId("dh_web", app));
			((DHPayWebDialog.PayJsBridge) shadowOf(page).getJavascriptInterface("CDLAndroid")).payResult("success");
			await(payResults, 1);
			assertEquals("[0:order-1]", payResults.toString());
		} finally {
			payHost.stop();
		}
	}

	private Fragment await(String tag) throws InterruptedException {
		Fragment fragment = null;
		for (int i = 0; i < 500 && (fragment == null || fragment.getView() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			fragment = UnityPlayer.currentActivity.getFragmentManager().findFragmentByTag(tag);
			Thread.sleep(10);
		}
		assertNotNull(tag, fragment);
		return fragment;
	}

	/** No pay host answers: the pay list is not had, and the dh channel has no pay type of its own: the order comes back failed. */
	@Test
	public void payWithAnOptionsStringCallsBackTheOrder() throws Exception {
		login();
		TelvaToUnityWrapper.setChannelStatistics("{\"type\":1,\"zoneId\":3,\"roleId\":42,\"roleName\":\"hero\",\"diamond\":5}");
		TelvaToUnityWrapper.pay("orderId=order-2&itemName=60 diamonds&itemUnitPrice=0.99&itemCount=1&custom={\"group\":\"2\"}", pay);
		await(payResults, 1);
		assertEquals("[1:order-2]", payResults.toString());
	}

	/** Options without "custom": the first recharge group is paid, the order comes back (failed, no pay host) rather than crashing. */
	@Test
	public void payWithoutCustomCallsBackTheOrder() throws Exception {
		login();
		TelvaToUnityWrapper.setChannelStatistics("{\"type\":1,\"zoneId\":3,\"roleId\":42,\"roleName\":\"hero\",\"diamond\":5}");
		TelvaToUnityWrapper.pay("orderId=order-4&itemName=60 diamonds&itemUnitPrice=0.99&itemCount=1", pay);
		await(payResults, 1);
		assertEquals("[1:order-4]", payResults.toString());
	}

	@Test
	public void paySuccessNotifyLogsThePaidOrder() throws Exception {
		LogServer logs = LogServer.start();
		try {
			// the error logger as DHPlatform's start observer joins it, with the settings key "log"
			CacheManager.put("log", new JSONObject().put("url", logs.errorUrl()).put("filter", "").toString());
			DHLogInit.builder().context(app).tag("401").loggerType(1).errorHandle(2)
					.baseInfo(DHErrorBaseInfo.class).register(new DHErrorHandler())
					.config(CacheManager.getString("log"))
					.fileDirectory(DHUtils.getExternalCacheDir(app).toString()).build();
			login();
			TelvaToUnityWrapper.setChannelStatistics("{\"type\":1,\"zoneId\":3,\"roleId\":42,\"roleName\":\"hero\",\"diamond\":5}");
			TelvaToUnityWrapper.pay("order-3", "42", "hero", "diamond60", "60 diamonds", "0.99", 1, "{\"group\":\"2\"}", pay);
			await(payResults, 1);
			TelvaToUnityWrapper.paySuccessNotify(1, 60);
			JSONObject paid = null;
			for (int i = 0; i < 500 && paid == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				for (JSONObject record : logs.records(LogServer.ERROR)) {
					if (DHLogEvent.CLIENT_PAY_SUCCESS.equals(record.optString("event_id"))) {
						paid = record;
					}
				}
				Thread.sleep(10);
			}
			assertEquals("42", paid.getString("role_id"));
		} finally {
			logs.stop();
		}
	}

	@Test
	public void updateQueryCallsBackThroughInitialization() throws Exception {
		TelvaToUnityWrapper.generalInvoke(15);
		await(initResults, 2);
		assertTrue(initResults.toString(), initResults.get(1).startsWith("3:16_"));
	}
}
