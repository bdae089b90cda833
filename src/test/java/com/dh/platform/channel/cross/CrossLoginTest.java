package com.dh.platform.channel.cross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.dh.DHSDKHelper;
import com.dh.example.GameActivity;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.utils.ChannelHelper;
import com.dh.stub.AccountRoutes;
import com.dh.stub.Accounts;
import com.dh.stub.DHServerStub;
import com.nhn.android.naverlogin.OAuthLogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J9: dh_channelName=cross with two login types: the oversea login dialog, its naver button, the DH server's channel login. */
@RunWith(RobolectricTestRunner.class)
public class CrossLoginTest {

	private DHServerStub server;
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private Bundle metaData;

	/** The game's start with the cross channel (login facebook|naver, pay ONE store), pointed at the DH server stand-in. */
	@Before
	public void start() throws Exception {
		server = DHServerStub.start();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		metaData = new Bundle(DHMetaDataUtils.getMetaData(game));
		DHMetaDataUtils.putString(game, "dh_channelName", "cross");
		DHMetaDataUtils.putString(game, "dh_crossLogin", "2|5");
		// a single number in the manifest's meta-data is an Integer
		DHMetaDataUtils.putInt(game, "dh_crossPay", 4);
		DHMetaDataUtils.putInt(game, "NAVER_CHANNELID", 15);
		DHMetaDataUtils.putInt(game, "dh_serverId", 9999);
		DHMetaDataUtils.putInt(game, "dh_appId", 1001);
		DHMetaDataUtils.putBoolean(game, "dh_eng", true);
		DHMetaDataUtils.putBoolean(game, "do_not_check_permission", true);
		DHSPUtils.getInstance(game).getSharedPreferences("dh_portAddress").edit()
				.putString("test_loginurl_v2", server.root()).commit();
		// no login type saved yet (the SDK's settings outlive a test)
		ChannelHelper.setLoginType(game, -2);
		DHSDKHelper.getInstance().init(game, game.callback);
		String init = awaitResult();
		assertTrue("init answers once ONE store is set up: " + init, init.startsWith("0 0 init ok"));
		game.results.clear();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		server.stop();
		OAuthLogin.getInstance().setAccountToSignIn(null, null, null);
		Bundle cached = DHMetaDataUtils.getMetaData(game);
		cached.clear();
		cached.putAll(metaData);
	}

	private Dialog loginDialog() {
		DHSDKHelper.getInstance().getPlatform().login(game, game.callback);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(dialog), dialog instanceof DHOverseaLoginDialog && dialog.isShowing());
		return dialog;
	}

	@Test
	public void naverButtonLogsInThroughTheDhServer() throws Exception {
		OAuthLogin.getInstance().setAccountToSignIn("nv-1", "ann@naver.example", "Ann");
		Dialog dialog = loginDialog();
		dialog.findViewById(DHResourceUtils.getId("naver_login_btn", game)).performClick();
		String result = awaitResult();

		assertTrue(result, result.startsWith("1 0 "));
		JSONObject login = new JSONObject(result.substring(4));
		Accounts.Account account = server.accounts.channelUser("15", "nv-1");
		assertEquals(String.valueOf(account.id), login.getString("accountid"));
		assertEquals(account.token, login.getString("token"));
		assertEquals("naver is login type 5", 5, ChannelHelper.getLoginType(game));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cancelledNaverSignInKeepsTheDialog() throws Exception {
		Dialog dialog = loginDialog();
		dialog.findViewById(DHResourceUtils.getId("naver_login_btn", game)).performClick();

		assertEquals("1 1 login cancel", awaitResult());
		assertTrue(dialog.isShowing());
		assertTrue(server.server.received(AccountRoutes.CHANNEL_LOGIN).isEmpty());
	}

	private String awaitResult() throws InterruptedException {
		for (int i = 0; i < 250 && game.results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(game.results.toString(), 1, game.results.size());
		return game.results.get(0);
	}
}
