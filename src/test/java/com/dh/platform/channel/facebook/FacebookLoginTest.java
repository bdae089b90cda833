package com.dh.platform.channel.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.dh.DHSDKHelper;
import com.dh.example.GameActivity;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.stub.FacebookRoutes;
import com.dh.stub.StubServer;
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
import org.robolectric.RuntimeEnvironment;

/** J11: Facebook login: the login fragment, the Facebook sign-in, Graph "me", the DH server's channel login. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

	private StubServer server;
	private FacebookRoutes accounts;
	private GameActivity game;

	@Before
	public void setUp() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		server = StubServer.start();
		accounts = new FacebookRoutes(server);
		Application app = RuntimeEnvironment.getApplication();
		DHSPUtils.getInstance(app).getSharedPreferences("dh_portAddress").edit()
				.putString("loginurl", server.url(FacebookRoutes.LOGIN_CHECK)).putString("loginurl_v2", server.url("")).commit();
		DHMetaDataUtils.putString(app, "dh_channelName", "facebook");
		DHMetaDataUtils.putInt(app, "FACEBOOK_CHANNELID", 12);
		DHMetaDataUtils.putInt(app, "dh_appId", 1001);
		GraphRequest.setGraphData("me", "{\"id\":\"fb-1\",\"name\":\"Ann\",\"email\":\"ann@example.com\","
				+ "\"picture\":{\"data\":{\"url\":\"http://127.0.0.1/ann.png\"}}}");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		DHSDKHelper.getInstance().init(game, game.callback);
		// the facebook channel's own init is empty: its login is set up as the dh/cross channels' init does for login type 2
		DHPlatform2facebook.getInstance().initLogin(game, game.callback);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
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
		assertEquals(accounts.addAccount("fb-1"), login.getString("accountid"));
		assertEquals("fb-1", new JSONObject(login.getString("memo")).getString("id"));
		JSONObject cpdata = new JSONObject(FacebookRoutes.form(server.received(FacebookRoutes.LOGIN_CHECK).get(0)).get("cpdata"));
		assertEquals("fb-token", cpdata.getString("facebooktoken"));
		assertEquals("ann@example.com", cpdata.getString("facebookaccount"));
	}

	@Test
	public void cancelledSignInFailsTheLogin() throws Exception {
		DHSDKHelper.getInstance().getPlatform().login(game, game.callback);
		assertEquals("1 1 login cancel", awaitResult());
		assertTrue(server.received(FacebookRoutes.LOGIN_CHECK).isEmpty());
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
