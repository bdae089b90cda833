package com.dh.platform.channel.cross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.dh.DHSDKHelper;
import com.dh.example.GameActivity;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.channel.google.GooglePlayV3Activity;
import com.dh.stub.DHServerStub;
import com.dh.stub.GoogleRoutes;
import com.dh.stub.StubServer;
import com.gaa.sdk.iap.PurchaseClient;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J16, J17: dh_channelName=cross pay: the oversea pay dialog (google|onestore), ONE store pay and SKUs, against the DH server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrossPayTest {

	private static final String PAY_INFO = "{\"uid\":\"10001\",\"uname\":\"Ann\",\"roleId\":\"r1\",\"roleLevel\":3,\"areaId\":1,"
			+ "\"proId\":\"gem100\",\"proName\":\"100 gems\",\"proNum\":1,\"price\":1200,\"currency\":\"KRW\"}";

	/** Test side: the ONE store stand-in's user, who pays on the purchase screen once the test says so. */
	private static final class PayingUser extends PurchaseClient {
		private PayingUser() {
			super(null, null);
		}

		static void setPaid(boolean pay) {
			paid = pay;
		}
	}

	private DHServerStub server;
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private Bundle metaData;

	@Before
	public void start() throws Exception {
		server = DHServerStub.start();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		metaData = new Bundle(DHMetaDataUtils.getMetaData(game));
		DHMetaDataUtils.putString(game, "dh_channelName", "cross");
		DHMetaDataUtils.putInt(game, "dh_appId", 1001);
		// oversea: the order is kept on the device until the purchase is verified
		DHMetaDataUtils.putInt(game, "dh_serverId", 9999);
		DHMetaDataUtils.putBoolean(game, "do_not_check_permission", true);
		DHSPUtils.getInstance(game).getSharedPreferences("dh_portAddress").edit()
				.putString("getorder", server.url(GoogleRoutes.ORDER)).commit();
		PurchaseClient.addProduct("gem100", "100 gems", "1200", "KRW");
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		server.stop();
		PayingUser.setPaid(false);
		Bundle cached = DHMetaDataUtils.getMetaData(game);
		cached.clear();
		cached.putAll(metaData);
	}

	/** The game's init with the pay types of dh_crossPay: it answers once a pay channel is set up. */
	private void init(String crossPay) throws Exception {
		DHMetaDataUtils.putString(game, "dh_crossPay", crossPay);
		DHSDKHelper.getInstance().init(game, game.callback);
		String init = next();
		assertTrue(init, init.startsWith("0 0 init ok"));
		game.results.clear();
	}

	@Test
	public void payDialogOffersGooglePlay() throws Exception {
		InAppBillingService billing = new InAppBillingService(game);
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "billing"), billing);
		init("1|4");
		DHSDKHelper.getInstance().getPlatform().pay(game, PAY_INFO, game.callback);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(dialog), dialog instanceof DHOverseaPayDialog && dialog.isShowing());

		View google = dialog.findViewById(DHResourceUtils.getId("google_pay_btn1", game));
		if (google.getVisibility() != View.VISIBLE) {
			google = dialog.findViewById(DHResourceUtils.getId("google_pay_btn2", game));
		}
		google.performClick();
		Intent purchase = null;
		for (int i = 0; i < 250 && purchase == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			purchase = shadowOf(game).getNextStartedActivity();
			Thread.sleep(20);
		}
		assertNotNull("the google channel's purchase screen", purchase);
		assertEquals(GooglePlayV3Activity.class.getName(), purchase.getComponent().getClassName());
		Bundle payinfo = purchase.getBundleExtra("payinfo");
		assertEquals("gem100", payinfo.getString("proId"));
		assertTrue(payinfo.getString("payload"), payinfo.getString("payload").startsWith("10001_1200_"));
	}

	@Test
	public void oneStorePayUnpaidThenPaid() throws Exception {
		// a single number in the manifest's meta-data is an Integer
		DHMetaDataUtils.putInt(game, "dh_crossPay", 4);
		DHSDKHelper.getInstance().init(game, game.callback);
		assertTrue(next().startsWith("0 0 init ok"));

		DHSDKHelper.getInstance().getPlatform().pay(game, PAY_INFO, game.callback);
		assertEquals("2 1 Error : IapResult: 1:user canceled", next());
		assertEquals("no verification of an unpaid order", 0, verifications());

		PayingUser.setPaid(true);
		DHSDKHelper.getInstance().getPlatform().pay(game, PAY_INFO, game.callback);
		String paid = next();
		assertTrue(paid, paid.startsWith("2 0 pay success: 10001_1200_"));
		assertEquals(1, verifications());
	}

	@Test
	public void querySkusThroughOneStore() throws Exception {
		PurchaseClient.addProduct("gem500", "500 gems", "5500", "KRW");
		init("4");
		DHSDKHelper.getInstance().getPlatform().querySkus(game, new ArrayList<String>(Arrays.asList("gem500", "unknown")), game.callback);
		String result = next();
		assertTrue(result, result.startsWith("20 0 "));
		JSONArray skus = new JSONArray(result.substring(5));
		assertEquals(1, skus.length());
		assertEquals("gem500", skus.getJSONObject(0).getString("productId"));
		assertEquals("5500", skus.getJSONObject(0).getString("productPrice"));
		assertEquals("KRW", skus.getJSONObject(0).getString("productCurrency"));
	}

	/** Pay type 0 (all) sets up Google Play and ONE store: the SKUs are Google Play's. */
	@Test
	public void querySkusThroughGooglePlayForAllPayTypes() throws Exception {
		InAppBillingService billing = new InAppBillingService(game);
		billing.addSku("gem500", "500 gems", "$4.99", "USD", "");
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "billing"), billing);
		init("0");
		DHSDKHelper.getInstance().getPlatform().querySkus(game, new ArrayList<String>(Arrays.asList("gem500")), game.callback);
		String result = next();
		assertTrue(result, result.startsWith("20 0 "));
		assertEquals("$4.99", new JSONArray(result.substring(5)).getJSONObject(0).getString("productPrice"));
	}

	private int verifications() {
		int n = 0;
		for (StubServer.Request request : server.server.received(GoogleRoutes.ORDER)) {
			if (request.body != null && request.body.contains("action=verify")) {
				n++;
			}
		}
		return n;
	}

	/** The SDK's next answer to the game. */
	private String next() throws InterruptedException {
		for (int i = 0; i < 250 && game.results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no answer", !game.results.isEmpty());
		return game.results.remove(0);
	}
}
