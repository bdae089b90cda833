package com.dh.platform.channel.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.platform.channel.dh.ui.DHPayListFragment;
import com.dh.platform.utils.ChannelHelper;
import com.dh.stub.DHServerStub;
import com.dh.stub.PayRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * J14: the game's pay through DHSDKHelper with dh_channelName=dhunion, dh_mode 0 (the dh channel) after a guest
 * login, against the DH server stand-in on the hosts the release build names (dh_eng false): the pay list from
 * the server, its web pay in DHPayWebDialog, the page's result; and DHPlatform's check of the pay JSON.
 * Own sandbox (instrumentedPackages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dh.platform.channel.dhunion")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DHPayTest {

	private DHServerStub server;
	private Activity activity;
	private Bundle metaData;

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
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return this;
		}
	}

	@Before
	public void start() throws Exception {
		server = DHServerStub.startHttps();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		metaData = new Bundle(DHMetaDataUtils.getMetaData(activity));
		DHMetaDataUtils.putString(activity, "dh_channelName", "dhunion");
		DHMetaDataUtils.putInt(activity, "dh_mode", 0);
		DHMetaDataUtils.putInt(activity, "dh_serverId", 9999);
		DHMetaDataUtils.putInt(activity, "dh_appId", 1001);
		DHMetaDataUtils.putBoolean(activity, "dh_center", false);
		DHMetaDataUtils.putBoolean(activity, "do_not_check_permission", true);
		ChannelHelper.clearLoginResult(activity);
		DHSDKHelper.getInstance().init(activity, new Result());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		server.stop();
		Bundle cached = DHMetaDataUtils.getMetaData(activity);
		cached.clear();
		cached.putAll(metaData);
	}

	private Result pay(JSONObject payInfo) throws Exception {
		Result result = new Result();
		DHSDKHelper.getInstance().getPlatform().pay(activity, payInfo.toString(), result);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private static JSONObject payInfo(String uid, int price) throws Exception {
		return new JSONObject().put("uid", uid).put("uname", "guest").put("roleId", "r1").put("areaId", 3)
				.put("proId", "gem.60").put("proName", "60 gems").put("proNum", 1).put("price", price).put("currency", "USD");
	}

	@Test
	public void webPayFromTheServersPayList() throws Exception {
		Result login = new Result();
		DHSDKHelper.getInstance().getPlatform().login(activity, login);
		login.await();
		assertEquals(login.data, 0, login.code);
		JSONObject account = new JSONObject(login.data);

		Result result = pay(payInfo(account.getString("accountid"), 499));
		DHPayListFragment list = (DHPayListFragment) await("dh_pay_list_fragment");
		assertEquals("price=499", server.server.received(PayRoutes.PAY_LIST).get(0).query.replaceAll(".*(price=\\d+).*", "$1"));
		ListView rows = (ListView) list.getView().findViewById(DHResourceUtils.getId("dh_pay_list", activity));
		assertEquals(2, rows.getAdapter().getCount());
		TextView first = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(DHResourceUtils.getId("dh_pay_item_title", activity));
		assertEquals("sorted by the server's sort", "google", first.getText().toString());

		rows.performItemClick(null, 1, 1);
		DHPayWebDialog web = (DHPayWebDialog) await("hpay");
		WebView page = (WebView) web.getView().findViewById(DHResourceUtils.getId("dh_web", activity));
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://sdk-pay-global.example" + PayRoutes.WEB_PAY + "?proid=gem.60&price=499&currency=USD&token="
				+ account.getString("token") + "&areaId=3&userId=" + account.getString("accountid")));
		assertTrue("the product name is encoded: " + url, url.contains("&proName=60%20gems&"));

		((DHPayWebDialog.PayJsBridge) shadowOf(page).getJavascriptInterface("CDLAndroid")).payResult("success");
		result.await();
		assertEquals(2, result.request);
		assertEquals(result.data, 0, result.code);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("the pay page is closed", activity.getFragmentManager().findFragmentByTag("hpay"));
	}

	@Test
	public void payInfoWithoutUserOrPriceIsRefused() throws Exception {
		IDHSDKCallback channelsCallback = ChannelHelper.getChannelInstance("dh").getDHSDKCallback();
		Result noUser = pay(payInfo("", 499));
		assertEquals(2, noUser.request);
		assertEquals(1, noUser.code);
		assertEquals(1, pay(payInfo("42", 0)).code);
		assertEquals(1, pay(payInfo("42", 499).put("areaId", 0)).code);
		assertSame("the channel is not reached", channelsCallback, ChannelHelper.getChannelInstance("dh").getDHSDKCallback());
	}

	private Fragment await(String tag) throws InterruptedException {
		Fragment fragment = null;
		for (int i = 0; i < 500 && (fragment == null || fragment.getView() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			fragment = activity.getFragmentManager().findFragmentByTag(tag);
			Thread.sleep(10);
		}
		assertNotNull(tag, fragment);
		return fragment;
	}
}
