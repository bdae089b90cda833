package com.dh.platform.channel.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.util.Pair;

import com.android.vending.billing.PaidBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.pay.OrderRequestBuilder;
import com.dh.platform.utils.TransDatabase;
import com.dh.stub.AccountRoutes;
import com.dh.stub.DHServerStub;
import com.dh.stub.GoogleRoutes;
import com.dh.stub.StubServer;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J10, J15, J17: the game's init, login, pay and SKU query with dh_channelName=google, against the sign-in, billing and DH server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GoogleChannelTest {

	private static final String PAY = "{\"uid\":\"10001\",\"uname\":\"player\",\"roleId\":\"r42\",\"roleLevel\":12,\"areaId\":3,"
			+ "\"proId\":\"gem100\",\"proName\":\"100 gems\",\"proNum\":1,\"price\":99,\"currency\":\"USD\"}";

	private final Application app = RuntimeEnvironment.getApplication();
	private DHServerStub server;
	private PaidBillingService billing;
	private Activity activity;

	/** One result of the SDK, waited for while the main looper runs. */
	static class Result implements IDHSDKCallback {
		int request = -1;
		int code = -1;
		String data;

		@Override
		public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
			request = requestCode;
			code = resultCode;
			data = resultData;
		}

		Result await() throws InterruptedException {
			for (int i = 0; i < 500 && request == -1; i++) {
				idle();
			}
			return this;
		}
	}

	/** The game's start: the google channel's settings pointed at the stand-ins, Play billing with one product, then init. */
	@Before
	public void start() throws Exception {
		server = DHServerStub.start();
		billing = new PaidBillingService(app);
		billing.addSku("gem100", "100 gems", "$0.99", "USD", "a bag of gems");
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "billing"), billing);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		DHMetaDataUtils.putString(activity, "dh_channelName", "google");
		DHMetaDataUtils.putInt(activity, "dh_serverId", 9999);
		DHMetaDataUtils.putInt(activity, "dh_appId", 1001);
		DHMetaDataUtils.putBoolean(activity, "dh_eng", true);
		DHMetaDataUtils.putBoolean(activity, "do_not_check_permission", true);
		DHMetaDataUtils.putString(activity, "dh_analysisName", "firebase");
		DHSPUtils.getInstance(activity).getSharedPreferences("dh_portAddress").edit()
				.putString("test_loginurl_v2", server.root())
				.putString("getorder", server.url(GoogleRoutes.ORDER))
				.putString("test_payurl", server.url(GoogleRoutes.VERIFY)).commit();

		Result init = init();
		assertEquals(0, init.request);
		assertEquals(init.data, 0, init.code);
		assertTrue(init.data, init.data.startsWith("init ok"));
	}

	@After
	public void stop() {
		Auth.GoogleSignInApi.setAccountToSignIn(null);
		server.stop();
	}

	/** J10: Google Sign-In in GoogleLoginActivity, then the DH server's check of the Google account; a cancelled sign-in fails. */
	@Test
	public void loginWithTheGoogleAccount() throws Exception {
		Result cancelled = login();
		assertEquals(1, cancelled.request);
		assertEquals(cancelled.data, 1, cancelled.code);
		Result dismissed = login(false);
		assertEquals(dismissed.data, 1, dismissed.code);
		assertTrue(server.server.received(AccountRoutes.CHANNEL_LOGIN).isEmpty());

		Auth.GoogleSignInApi.setAccountToSignIn(new GoogleSignInAccount("g-1234", "player@example.com", "Player One", "id-token-1", null));
		Result login = login();
		assertEquals(1, login.request);
		assertEquals(login.data, 0, login.code);
		JSONObject account = new JSONObject(login.data);
		assertTrue(account.getString("accountid").length() > 0);
		assertTrue(account.getString("token").length() > 0);
		StubServer.Request check = server.server.received(AccountRoutes.CHANNEL_LOGIN).get(0);
		JSONObject cpdata = new JSONObject(param(check.body, "cpdata"));
		assertEquals("g-1234", cpdata.getString("googleid"));
		assertEquals("id-token-1", new String(Base64.decode(cpdata.getString("googletoken"), Base64.DEFAULT), "UTF-8"));
		assertEquals("1", param(check.body, "channel"));
	}

	/** J15: an order at the DH server, then Play's purchase screen: unpaid fails; paid is verified, consumed and tracked. */
	@Test
	public void payUnpaidFailsThenPaidIsVerifiedAndConsumed() throws Exception {
		Result unpaid = pay();
		assertEquals(2, unpaid.request);
		assertEquals(unpaid.data, 1, unpaid.code);
		assertTrue(server.server.received(GoogleRoutes.ORDER).size() == 1);

		billing.setPaid(true);
		Result paid = pay();
		assertEquals(2, paid.request);
		assertEquals(paid.data, 0, paid.code);
		StubServer.Request verify = server.server.received(GoogleRoutes.ORDER).get(2);
		assertEquals("verify", param(verify.body, "action"));
		String dhorder = param(verify.body, "dhorder");
		assertTrue("consumed", billing.getPurchases(3, app.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
		List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
		Pair<String, Bundle> event = events.get(events.size() - 1);
		assertEquals("sdk_pay", event.first);
		assertEquals(dhorder, event.second.getString("orderId"));
		assertEquals("99", event.second.getString("revenue"));
		assertEquals("USD", event.second.getString("currency"));
	}

	/** J15: a purchase paid but never answered to the game (the app died) is verified and consumed at the next init. */
	@Test
	public void unansweredPurchaseIsVerifiedAndConsumedAtNextInit() throws Exception {
		billing.setPaid(true);
		DHSDKHelper.getInstance().getPlatform().pay(activity, PAY, new Result());
		Intent started = null;
		for (int i = 0; i < 500 && started == null; i++) {
			idle();
			started = shadowOf(activity).getNextStartedActivity();
		}
		GooglePlayV3Activity v3 = Robolectric.buildActivity(GooglePlayV3Activity.class, started).setup().get();
		shadowOf(v3).getLastIntentSenderRequest().send();
		Robolectric.buildActivity(PurchaseActivity.class, shadowOf(app).getNextStartedActivity()).setup();

		DHSDKHelper.getInstance().getPlatform().exit(activity, new Result());
		init();
		for (int i = 0; i < 500 && !billing.getPurchases(3, app.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty(); i++) {
			idle();
		}
		assertTrue("consumed", billing.getPurchases(3, app.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
		assertEquals("verify", param(server.server.received(GoogleRoutes.ORDER).get(1).body, "action"));
	}

	/** J17: the product details that Play holds for the asked SKUs. */
	@Test
	public void querySkusAnswersPlayDetails() throws Exception {
		Result skus = new Result();
		DHSDKHelper.getInstance().getPlatform().querySkus(activity, new ArrayList<String>(Arrays.asList("gem100", "none")), skus);
		skus.await();
		assertEquals(20, skus.request);
		assertEquals(skus.data, 0, skus.code);
		JSONArray details = new JSONArray(skus.data);
		assertEquals(1, details.length());
		assertEquals("gem100", details.getJSONObject(0).getString("productId"));
		assertEquals("$0.99", details.getJSONObject(0).getString("productPrice"));
	}

	/** J15: an order left in dh_transdata is uploaded at the next init and its row deleted. */
	@Test
	public void lostOrderIsUploadedAtNextInit() throws Exception {
		DHTransData order = OrderRequestBuilder.createOrder(activity, "receipt-1", new Gson().fromJson(PAY, DHPlatformPayInfo.class));
		TransDatabase.getInstance(activity).saveTransData(order);

		DHSDKHelper.getInstance().getPlatform().exit(activity, new Result());
		init();
		for (int i = 0; i < 500 && !TransDatabase.getInstance(activity).queryAllTransData().isEmpty(); i++) {
			idle();
		}
		assertTrue(TransDatabase.getInstance(activity).queryAllTransData().isEmpty());
		StubServer.Request upload = server.server.received(GoogleRoutes.ORDER).get(0);
		assertEquals("receipt-1", param(upload.body, "sdkmemo"));
		assertEquals("verify", param(upload.body, "action"));
	}

	/** The game's login: GoogleLoginActivity, whose sign-in screen answers with the account the sign-in stand-in holds. */
	private Result login() throws InterruptedException {
		return login(true);
	}

	/** The sign-in screen answers with its intent, or is backed out of with no intent at all. */
	private Result login(boolean answered) throws InterruptedException {
		Result login = new Result();
		DHSDKHelper.getInstance().getPlatform().login(activity, login);
		GoogleLoginActivity screen = Robolectric.buildActivity(GoogleLoginActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(signIn.intent, answered ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				answered ? signIn.intent : null);
		return login.await();
	}

	private Result init() throws InterruptedException {
		Result init = new Result();
		DHSDKHelper.getInstance().init(activity, init);
		init.await();
		// the unconsumed purchases are queried right after init
		for (int i = 0; i < 500 && DHPlatform2google.sHelper.mAsyncInProgress; i++) {
			idle();
		}
		return init;
	}

	/** The game's pay: the order, then GooglePlayV3Activity and Play's purchase screen, answered by the billing stand-in. */
	private Result pay() throws Exception {
		Result result = new Result();
		DHSDKHelper.getInstance().getPlatform().pay(activity, PAY, result);
		Intent started = null;
		for (int i = 0; i < 500 && started == null && result.request == -1; i++) {
			idle();
			started = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(result.data, started);
		// a pay after an unverified order first queries the unconsumed purchases
		for (int i = 0; i < 500 && DHPlatform2google.sHelper.mAsyncInProgress; i++) {
			idle();
		}
		GooglePlayV3Activity v3 = Robolectric.buildActivity(GooglePlayV3Activity.class, started).setup().get();
		shadowOf(v3).getLastIntentSenderRequest().send();
		PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(v3).callOnActivityResult(10001, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return result.await();
	}

	private static String param(String form, String name) throws Exception {
		for (String pair : form.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(10);
	}
}
