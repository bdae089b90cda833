package com.dh.platform.channel.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.example.GameActivity;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.stub.AccountRoutes;
import com.dh.stub.Accounts;
import com.dh.stub.DHServerStub;
import com.dh.stub.FacebookRoutes;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J11: Facebook login: the login fragment, the Facebook sign-in, Graph "me", the DH server's channel login. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

	private DHServerStub server;
	private ActivityController<GameActivity> controller;
	private GameActivity game;

	/** The game's start with the facebook channel, pointed at the DH server stand-in. */
	@Before
	public void start() throws Exception {
		server = DHServerStub.start();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		DHMetaDataUtils.putString(game, "dh_channelName", "facebook");
		DHMetaDataUtils.putInt(game, "FACEBOOK_CHANNELID", 12);
		DHMetaDataUtils.putInt(game, "dh_serverId", 9999);
		DHMetaDataUtils.putInt(game, "dh_appId", 1001);
		DHMetaDataUtils.putBoolean(game, "dh_eng", true);
		DHMetaDataUtils.putBoolean(game, "do_not_check_permission", true);
		DHMetaDataUtils.putString(game, "AjaxQuickLoginUrl", server.url(FacebookRoutes.QUICK_LOGIN));
		DHSPUtils.getInstance(game).getSharedPreferences("dh_portAddress").edit()
				.putString("test_loginurl_v2", server.root()).commit();
		GraphRequest.setGraphData("me", "{\"id\":\"fb-1\",\"name\":\"Ann\",\"email\":\"ann@example.com\","
				+ "\"picture\":{\"data\":{\"url\":\"http://127.0.0.1/ann.png\"}}}");
		DHSDKHelper.getInstance().init(game, game.callback);
		// the channel's own init is empty: its login is set up as the dh/cross channels' init does for login type 2
		DHPlatform2facebook.getInstance().initLogin(game, game.callback);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		DHMetaDataUtils.getMetaData(game).remove("dh_channelName");
		server.stop();
		LoginManager.setAccountToSignIn(null);
		LoginManager.getInstance().logOut();
	}

	@Test
	public void loginThroughTheFragmentReturnsTheDhAccount() throws Exception {
		LoginManager.setAccountToSignIn(new AccessToken("fb-token", "fb-1", null));
		DHSDKHelper.getInstance().getPlatform().login(game, game.callback);
		String result = awaitResult();

		assertTrue(result, result.startsWith("1 0 "));
		JSONObject login = new JSONObject(result.substring(4));
		assertEquals(String.valueOf(server.accounts.channelUser("12", "fb-1").id), login.getString("accountid"));
		assertEquals(server.accounts.channelUser("12", "fb-1").token, login.getString("token"));
		assertEquals("fb-1", new JSONObject(login.getString("memo")).getString("id"));
		assertEquals(1, server.server.received(AccountRoutes.CHANNEL_LOGIN).size());
	}

	@Test
	public void cancelledSignInFailsTheLogin() throws Exception {
		DHSDKHelper.getInstance().getPlatform().login(game, game.callback);
		assertEquals("1 1 login cancel", awaitResult());
		assertTrue(server.server.received(AccountRoutes.CHANNEL_LOGIN).isEmpty());
	}

	/** J21: after the game's login, its exec with the friends protocol, dispatched to the facebook channel. */
	@Test
	public void execReturnsTheFriendsThatPlay() throws Exception {
		LoginManager.setAccountToSignIn(new AccessToken("fb-token", "fb-1", null));
		DHSDKHelper.getInstance().getPlatform().login(game, game.callback);
		awaitResult();
		GraphRequest.setGraphData("me/friends", "{\"data\":[{\"id\":\"fb-2\",\"name\":\"Bo\"},{\"id\":\"fb-9\",\"name\":\"Cy\"}]}");
		Accounts.Account friend = server.accounts.channelUser("12", "fb-2");
		game.results.clear();
		DHSDKHelper.getInstance().getPlatform().exec(game,
				"{\"unionsdk_type\":\"platform\",\"plugin_type\":\"facebook\",\"limit\":25}", new IDHUnionSDKCallback<String>() {
					@Override
					public void onSuccess(String data) {
						game.results.add(data);
					}

					@Override
					public void onFailure(Throwable error, int errorCode, String errorMsg) {
						game.results.add(errorCode + " " + errorMsg);
					}
				});
		JSONObject friends = new JSONObject(awaitResult());
		assertEquals(friends.toString(), 1, friends.getJSONArray("friendList").length());
		assertEquals(String.valueOf(friend.id), friends.getJSONArray("friendList").getJSONObject(0).getString("accountId"));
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
