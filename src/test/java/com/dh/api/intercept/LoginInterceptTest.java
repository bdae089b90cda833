package com.dh.api.intercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.utils.ChannelHelper;
import com.dh.stub.AccountRoutes;
import com.dh.stub.DHServerStub;
import com.dh.update.DHHeartbeatManager;

/**
 * J20: the game's login in China (dhunion, dh_mode 1, dh_serverId not 9999, release hosts served by
 * DHServerStub.startHttps) when the server's login answer asks for real names: dh_config.json's "api"
 * after-handler LoginIntercept opens the guest's link dialog (the dianhun account, esoul's sign-in in link mode);
 * skipped, the game gets its login or, where the real name is required, a refusal; a verified adult gets in directly.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginInterceptTest {

	private DHServerStub server;
	private Activity activity;
	private final List<String> results = new ArrayList<String>();
	private final IDHSDKCallback game = new IDHSDKCallback() {
		@Override
		public void onDHSDKResult(int requestCode, int resultCode, String data) {
			results.add(requestCode + " " + resultCode + " " + data);
		}
	};

	@Before
	public void start() throws Exception {
		server = DHServerStub.startHttps();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		DHMetaDataUtils.putString(activity, "dh_channelName", "dhunion");
		DHMetaDataUtils.putInt(activity, "dh_mode", 1);
		DHMetaDataUtils.putInt(activity, "dh_serverId", 1);
		DHMetaDataUtils.putInt(activity, "dh_appId", 1001);
		DHMetaDataUtils.putInt(activity, "dh_channelId", 1058);
		DHMetaDataUtils.putBoolean(activity, "dh_eng", false);
		DHMetaDataUtils.putBoolean(activity, "do_not_check_permission", true);
		DHSPUtils.getInstance(activity).getSharedPreferences("dh_portAddress").edit()
				.putString("guest_url", "https://sdk-login-cn.example" + AccountRoutes.QUICK_LOGIN).commit();
		ChannelHelper.clearLoginResult(activity);
		DHSDKHelper.getInstance().init(activity, game);
		await(1);
		results.clear();
	}

	@After
	public void stop() {
		server.stop();
	}

	@AfterClass
	public static void stopHeartbeat() {
		DHHeartbeatManager.stopHeartbeat();
	}

	private void await(int count) throws InterruptedException {
		for (int i = 0; i < 1000 && results.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The game's login, up to the link dialog LoginIntercept opens, which the player closes. */
	private void loginAndCloseTheLinkDialog() throws InterruptedException {
		DHSDKHelper.getInstance().getPlatform().login(activity, game);
		Fragment link = null;
		for (int i = 0; i < 1000 && (link == null || link.getView() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			link = activity.getFragmentManager().findFragmentByTag("dh_link_signin_dialog");
			Thread.sleep(10);
		}
		assertEquals("no result before the dialog", 0, results.size());
		link.getView().findViewById(DHResourceUtils.getId("dh_close", activity)).performClick();
	}

	@Test
	public void guestWhoSkipsTheRealNameIsWarnedAndTheHeartbeatReports() throws Exception {
		server.accounts.requireRealName(1, "minors may play 1 hour a day");
		loginAndCloseTheLinkDialog();
		await(1);
		JSONObject login = new JSONObject(results.get(0).substring(4));
		assertEquals(results.get(0), "1 0", results.get(0).substring(0, 3));
		assertEquals(1, new JSONObject(login.getString("userinfo")).getJSONObject("indulge").getInt("heartbeatValue"));
		assertEquals("minors may play 1 hour a day", ShadowToast.getTextOfLatestToast());

		await(2);
		String accountid = login.getString("accountid");
		assertEquals("32 0 {\"account_id\":\"" + accountid + "\"}", results.get(1));
		String[] ttl = server.server.received("/heartbeat").get(0).query.substring(4).split(",");
		assertEquals(accountid, ttl[0]);
		assertEquals("1001", ttl[1]);
		assertEquals("1058", ttl[6]);
	}

	@Test
	public void guestWhoSkipsARequiredRealNameIsRefused() throws Exception {
		server.accounts.requireRealName(2, "real name required");
		loginAndCloseTheLinkDialog();
		await(1);
		assertEquals("1 1 real name required", results.get(0));
	}

	@Test
	public void verifiedAdultGetsInWithoutTheDialog() throws Exception {
		DHSDKHelper.getInstance().getPlatform().login(activity, game);
		await(1);
		String accountid = new JSONObject(results.get(0).substring(4)).getString("accountid");
		server.accounts.byId(accountid).age = 30;
		server.accounts.requireRealName(2, "real name required");
		results.clear();

		DHSDKHelper.getInstance().getPlatform().login(activity, game);
		await(1);
		assertEquals(results.get(0), "1 0", results.get(0).substring(0, 3));
		JSONObject indulge = new JSONObject(new JSONObject(results.get(0).substring(4)).getString("userinfo")).getJSONObject("indulge");
		assertEquals(1, indulge.getInt("isRealNameAuth"));
		assertNull(activity.getFragmentManager().findFragmentByTag("dh_link_signin_dialog"));
	}
}
