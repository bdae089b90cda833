package com.dh.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dh.DHSDKHelper;
import com.dh.example.GameActivity;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.utils.ChannelHelper;
import com.dh.stub.Accounts;
import com.dh.stub.DHServerStub;
import com.dh.stub.FacebookRoutes;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;

/** J24: the share plugin (dh_shareName=facebook): init, link share, game invites with the DH server's friend ids. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

	private DHServerStub server;
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private Accounts.Account me;

	/** The game's start with the facebook share plugin, signed in to a DH account, pointed at the DH server stand-in. */
	@Before
	public void start() throws Exception {
		server = DHServerStub.start();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		DHMetaDataUtils.getMetaData(game).remove("dh_channelName");
		DHMetaDataUtils.putString(game, "dh_shareName", "facebook");
		DHMetaDataUtils.putInt(game, "FACEBOOK_CHANNELID", 12);
		DHMetaDataUtils.putInt(game, "dh_serverId", 9999);
		DHMetaDataUtils.putBoolean(game, "dh_eng", true);
		DHMetaDataUtils.putBoolean(game, "do_not_check_permission", true);
		DHMetaDataUtils.putString(game, "gameInviteUrl", server.url(FacebookRoutes.QUICK_LOGIN));
		DHSPUtils.getInstance(game).getSharedPreferences("dh_portAddress").edit()
				.putString("test_loginurl_v2", server.root()).commit();
		me = server.accounts.login(server.accounts.channelUser("12", "fb-1"));
		ChannelHelper.saveLoginResult(game, new JSONObject().put("accountid", String.valueOf(me.id))
				.put("token", me.token).put("region", "1").toString());
		DHSDKHelper.getInstance().init(game, game.callback);
		await(1);
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		DHMetaDataUtils.getMetaData(game).remove("dh_shareName");
		server.stop();
		LoginManager.setAccountToSignIn(null);
		LoginManager.getInstance().logOut();
		ShareDialog.setPostIdToAnswer(null);
		GameRequestDialog.setUserAnswer(null, null);
	}

	@Test
	public void shareLinkAndInviteFriends() throws Exception {
		assertTrue(game.results.get(0), game.results.get(0).contains("[3 : operation ok]"));

		ShareDialog.setPostIdToAnswer("post-7");
		HashMap<String, String> link = new HashMap<String, String>();
		link.put("contentURL", "https://example.com/game");
		link.put("contentTitle", "Play with me");
		DHSDKHelper.getInstance().getShare().shareLinks(game, link, game.callback);
		assertEquals("6 0 share success, postId:post-7", await(2));

		// not signed in to Facebook yet: the login fragment signs in, then the request goes to the friends picked
		LoginManager.setAccountToSignIn(new AccessToken("fb-token", "fb-1", null));
		GameRequestDialog.setUserAnswer("request-1", Arrays.asList("fb-2", "fb-3"));
		HashMap<String, String> invite = new HashMap<String, String>();
		invite.put("title", "Join");
		invite.put("msg", "Come and play");
		invite.put("areaId", "3");
		DHSDKHelper.getInstance().getShare().gameInvite(game, invite, game.callback);
		assertEquals("21 0 [\"fb-2\",\"fb-3\"]", await(3));
		assertEquals("[\"fb-2\",\"fb-3\"]", FacebookRoutes.invitations.get(String.valueOf(me.id)));

		// the invited friends that play the game come back as their DH accounts
		Accounts.Account friend = server.accounts.channelUser("12", "fb-2");
		DHSDKHelper.getInstance().getShare().gameInviteBestowal(game, invite, game.callback);
		assertEquals("21 0 [{\"accountId\":\"" + friend.id + "\",\"oAuthAccountId\":\"fb-2\"}]", await(4));
	}

	@Test
	public void inviteWithoutAValidDhLoginFails() throws Exception {
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-1", null));
		GameRequestDialog.setUserAnswer("request-2", Arrays.asList("fb-2"));
		ChannelHelper.saveLoginResult(game, new JSONObject().put("accountid", String.valueOf(me.id))
				.put("token", "never-issued").put("region", "1").toString());
		HashMap<String, String> invite = new HashMap<String, String>();
		invite.put("areaId", "3");
		DHSDKHelper.getInstance().getShare().gameInvite(game, invite, game.callback);
		assertTrue(await(2), await(2).startsWith("21 1 {\"result\":-1"));
	}

	private String await(int count) throws InterruptedException {
		for (int i = 0; i < 250 && game.results.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(game.results.toString(), count, game.results.size());
		return game.results.get(count - 1);
	}
}
