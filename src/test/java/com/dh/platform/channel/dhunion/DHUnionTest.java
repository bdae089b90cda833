package com.dh.platform.channel.dhunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.log.DHLogInit;
import com.dh.log.base.util.DHUtils;
import com.dh.log.error.DHErrorBaseInfo;
import com.dh.log.error.DHErrorHandler;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.dhunion.ui.RegistrationDialog;
import com.dh.platform.utils.ChannelHelper;
import com.dh.stub.AccountRoutes;
import com.dh.stub.DHServerStub;
import com.dh.stub.LogServer;
import com.dh.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J6 (with the activation code of result 20), J12, J18: the game's login, logout and role info through DHSDKHelper with dh_channelName=dhunion (dh_mode 1), against the DH server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DHUnionTest {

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

	/** The game's start: the settings of the dhunion channel, pointed at the stand-in, then init. */
	@Before
	public void start() throws Exception {
		server = DHServerStub.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		metaData = new Bundle(DHMetaDataUtils.getMetaData(activity));
		DHMetaDataUtils.putString(activity, "dh_channelName", "dhunion");
		DHMetaDataUtils.putInt(activity, "dh_mode", 1);
		DHMetaDataUtils.putInt(activity, "dh_serverId", 9999);
		DHMetaDataUtils.putInt(activity, "dh_appId", 1001);
		DHMetaDataUtils.putBoolean(activity, "dh_eng", true);
		DHMetaDataUtils.putBoolean(activity, "do_not_check_permission", true);
		DHMetaDataUtils.putString(activity, "domesticGuestLoginUrl", server.url(AccountRoutes.QUICK_LOGIN));
		DHSPUtils.getInstance(activity).getSharedPreferences("dh_portAddress").edit()
				.putString("test_loginurl_v2", server.root()).commit();
		ChannelHelper.clearLoginResult(activity);

		Result init = new Result();
		DHSDKHelper.getInstance().init(activity, init);
		init.await();
		assertEquals(0, init.request);
		assertEquals(init.data, 0, init.code);
		assertTrue(init.data, init.data.startsWith("init ok"));
	}

	@After
	public void stop() {
		server.stop();
		// the meta-data bundle is cached for the whole run: give the other tests the manifest's settings back
		Bundle cached = DHMetaDataUtils.getMetaData(activity);
		cached.clear();
		cached.putAll(metaData);
	}

	private Result login() throws InterruptedException {
		Result result = new Result();
		DHSDKHelper.getInstance().getPlatform().login(activity, result);
		return result.await();
	}

	@Test
	public void guestLoginThenSavedLogin() throws Exception {
		Result first = login();
		assertEquals(1, first.request);
		assertEquals(first.data, 0, first.code);
		JSONObject account = new JSONObject(first.data);
		assertFalse(account.getString("accountid").isEmpty());
		assertFalse(account.getString("token").isEmpty());
		assertEquals(1, guestLogins());

		Result second = login();
		assertEquals(second.data, 0, second.code);
		JSONObject again = new JSONObject(second.data);
		assertEquals(account.getString("accountid"), again.getString("accountid"));
		assertEquals(account.getString("token"), again.getString("token"));
		assertEquals("no second guest login", 1, guestLogins());
	}

	@Test
	public void newGuestEntersItsActivationCode() throws Exception {
		server.accounts.requireActivation("CODE-1");
		DHMetaDataUtils.putString(activity, "domesticRegistrationUrl", server.url(AccountRoutes.ACTIVATE));
		Result result = new Result();
		DHSDKHelper.getInstance().getPlatform().login(activity, result);
		RegistrationDialog dialog = null;
		for (int i = 0; i < 500 && (dialog == null || dialog.getView() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			dialog = (RegistrationDialog) activity.getFragmentManager().findFragmentByTag("RegistrationDialog");
			Thread.sleep(10);
		}
		assertNotNull("result 20 asks for the activation code", dialog);
		EditText code = (EditText) dialog.getView().findViewById(DHResourceUtils.getId("dh_registration_edt", activity));
		View ok = dialog.getView().findViewById(DHResourceUtils.getId("dh_registration_btn", activity));

		code.setText("CODE-2");
		ok.performClick();
		for (int i = 0; i < 500 && !"invalid activation code".equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("invalid activation code", ShadowToast.getTextOfLatestToast());
		assertEquals("a wrong code logs nobody in", -1, result.request);

		code.setText("CODE-1");
		ok.performClick();
		result.await();
		assertEquals(result.data, 0, result.code);
		assertFalse(new JSONObject(result.data).getString("token").isEmpty());
	}

	@Test
	public void tokenCheckRejectsAWrongToken() throws Exception {
		JSONObject account = new JSONObject(login().data);
		account.put("token", "wrong" + account.getString("token"));
		ChannelHelper.saveLoginResult(activity, account.toString());

		Result result = login();
		assertEquals(1, result.request);
		assertEquals(1, result.code);
		assertEquals("the refused login is cleared", "", ChannelHelper.getLastLoginResult(activity));
	}

	@Test
	public void logoutClearsTheLogin() throws Exception {
		assertEquals(0, login().code);
		assertFalse(ChannelHelper.getLastLoginResult(activity).isEmpty());
		assertTrue(DHPlatform.getInstance().getSDKCfg().isLogin());

		Result result = new Result();
		DHSDKHelper.getInstance().getPlatform().logout(activity, result);
		result.await();
		assertEquals(4, result.request);
		assertEquals(0, result.code);
		assertEquals("", ChannelHelper.getLastLoginResult(activity));
		assertFalse(DHPlatform.getInstance().getSDKCfg().isLogin());

		assertEquals(0, login().code);
		assertTrue(DHSDKHelper.getInstance().getPlatform().clearLogin(activity));
		assertEquals("", ChannelHelper.getLastLoginResult(activity));
	}

	@Test
	public void gameUserInfoIsCachedAndLogged() throws Exception {
		LogServer logs = LogServer.start();
		try {
			// the error logger as DHPlatform's start observer joins it, with the settings key "log"
			CacheManager.put("log", new JSONObject().put("url", logs.errorUrl()).put("filter", "").toString());
			DHLogInit.builder().context(activity).tag("401").loggerType(1).errorHandle(2)
					.baseInfo(DHErrorBaseInfo.class).register(new DHErrorHandler())
					.config(CacheManager.getString("log"))
					.fileDirectory(DHUtils.getExternalCacheDir(activity).toString()).build();

			String role = "{\"areaId\":\"3\",\"roleId\":\"r42\",\"roleName\":\"hero\",\"roleLevel\":\"12\",\"roleVipLevel\":\"1\"}";
			DHSDKHelper.getInstance().getPlatform().setGameUserInfo(activity, "1", role);

			assertEquals(role, CacheManager.getString("gameUserInfo"));
			JSONObject record = null;
			for (JSONObject r : logs.await(LogServer.ERROR, 1, 5000)) {
				if ("000000::SDK_CLIENT_GAME_INFO".equals(r.optString("event_id"))) {
					record = r;
				}
			}
			assertNotNull(record);
			assertEquals("r42", record.getString("role_id"));
		} finally {
			logs.stop();
		}
	}

	private int guestLogins() {
		int n = 0;
		for (StubServer.Request request : server.server.received(AccountRoutes.QUICK_LOGIN)) {
			if (request.query != null && request.query.contains("action=mobileuserlogin")) {
				n++;
			}
		}
		return n;
	}
}
