package com.dh.platform.channel.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.channel.dh.widget.WebViewActivity;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;
import com.dh.platform.utils.ChannelHelper;
import com.dh.stub.DHServerStub;
import com.dh.stub.SigninRoutes;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J7, J8: the game's login with dh_channelName=dh: the sign-in list, esoul sign-up / sign-in, the history login and the guest sign-in, against the DH server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DHSigninTest {

	private DHServerStub server;
	private Activity activity;
	private final Result init = new Result();

	/** The results of the SDK, waited for while the main looper runs. */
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
	}

	/** The game's start: the settings of the dh channel (esoul sign-in only), pointed at the stand-in, then init. */
	@Before
	public void start() throws Exception {
		server = DHServerStub.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		DHMetaDataUtils.putString(activity, "dh_channelName", "dh");
		DHMetaDataUtils.putInt(activity, "dh_mode", 0);
		DHMetaDataUtils.putString(activity, "dh_signinType", "6");
		DHMetaDataUtils.putBoolean(activity, "dh_center", false);
		DHMetaDataUtils.putBoolean(activity, "do_not_check_permission", true);
		DHSPUtils.getInstance(activity).getSharedPreferences("dh_portAddress").edit()
				.putString("loginurl_v2", server.root()).commit();
		DHSigninDBHelper.getIntance(activity).deleteAll(activity);
		ChannelHelper.setLoginType(activity, -2);
		DHSDKHelper.getInstance().init(activity, init);
		idle(Duration.ofMillis(100));
	}

	@After
	public void stop() {
		DHSDKHelper.getInstance().onDestroy(activity);
		server.stop();
	}

	/** No dh_payType in the meta-data (and none kept from the server): the channel answers its init with pay off. */
	@Test
	public void initWithoutPayTypeAnswers() throws Exception {
		await(init);
		assertEquals(0, init.request);
		assertEquals(init.data, 0, init.code);
	}

	@Test
	public void esoulSignUpThenSignInThenHistoryLogin() throws Exception {
		// the sign-in list, esoul chosen: the sign-in dialog; its sign-up
		Result signup = login();
		click(list(dialog("dh_cross_dialog"), "dh_signin_list"), 0);
		click(dialog("dh_signin_dialog"), "dh_signup");
		Fragment signupDialog = dialog("dh_signup_dialog");
		type(signupDialog, "dh_signup_mail", "player_one");
		type(signupDialog, "dh_signup_pwd", "Secret77");
		type(signupDialog, "dh_signup_pwd_confirm", "Secret77");
		click(signupDialog, "dh_signup");
		await(signup);
		assertEquals(1, signup.request);
		assertEquals(signup.data, 0, signup.code);
		assertEquals("player_one", new JSONObject(signup.data).getString("account"));

		// logged out: the sign-in list again; esoul signed in with the password
		Result logout = new Result();
		DHSDKHelper.getInstance().getPlatform().logout(activity, logout);
		await(logout);
		assertEquals(4, logout.request);
		assertEquals(0, logout.code);
		assertEquals(-2, ChannelHelper.getLoginType(activity));
		Result signin = login();
		click(list(dialog("dh_cross_dialog"), "dh_signin_list"), 0);
		Fragment signinDialog = dialog("dh_signin_dialog");
		type(signinDialog, "dh_signin_name", "player_one");
		type(signinDialog, "dh_signin_pwd", "Secret77");
		click(signinDialog, "dh_signin");
		await(signin);
		assertEquals(signin.data, 0, signin.code);
		JSONObject account = new JSONObject(signin.data);
		assertEquals("player_one", account.getString("account"));
		List<DHSigninInfo> history = DHSigninDBHelper.getIntance(activity).findRecentInfos(activity);
		assertEquals(1, history.size());
		assertEquals(account.getString("accountid"), history.get(0).getUid());
		assertEquals(6, ChannelHelper.getLoginType(activity));

		// the next login: "logging in as player_one", then the token check of the history row
		Result again = login();
		TextView name = (TextView) view(dialog("dh_history_dialog"), "dh_signin_name");
		assertTrue(name.getText().toString(), name.getText().toString().contains("player_one"));
		idle(Duration.ofSeconds(3));
		await(again);
		assertEquals(again.data, 0, again.code);
		assertEquals(account.getString("accountid"), new JSONObject(again.data).getString("accountid"));
		assertEquals(1, server.server.received(SigninRoutes.SIGNIN).size());
	}

	@Test
	public void guestSigninFromTheList() throws Exception {
		Result guest = login();
		click(dialog("dh_cross_dialog"), "dh_signin_guest");
		await(guest);
		assertEquals(guest.data, 0, guest.code);
		JSONObject account = new JSONObject(guest.data);
		assertEquals("LoginType_Quick_Visitor", account.getString("logintype"));
		assertTrue(account.getString("guestid").length() > 0);
		assertEquals("a guest is not remembered for the history login", -2, ChannelHelper.getLoginType(activity));
	}

	@Test
	public void wrongPasswordAndTakenNameShowTheServersErrors() throws Exception {
		Result made = new Result();
		com.dh.platform.channel.esoul.DHSigninHelper.getInstance().signup(activity, "player_two", "Secret77", made);
		await(made);
		assertEquals(made.data, 0, made.code);
		awaitToast(string("dh_err_signin_security_hint"));
		DHSDKHelper.getInstance().getPlatform().logout(activity, new Result());
		idle(Duration.ZERO);

		Result game = login();
		click(list(dialog("dh_cross_dialog"), "dh_signin_list"), 0);
		Fragment signinDialog = dialog("dh_signin_dialog");
		type(signinDialog, "dh_signin_name", "player_two");
		type(signinDialog, "dh_signin_pwd", "Wrong999");
		click(signinDialog, "dh_signin");
		awaitToast(string("dh_err_name_pwd"));
		assertEquals(string("dh_err_name_pwd"), ShadowToast.getTextOfLatestToast());

		// a sign-up under the same name: the server's "name taken"
		click(signinDialog, "dh_signup");
		Fragment signupDialog = dialog("dh_signup_dialog");
		type(signupDialog, "dh_signup_mail", "player_two");
		type(signupDialog, "dh_signup_pwd", "Other888");
		type(signupDialog, "dh_signup_pwd_confirm", "Other888");
		click(signupDialog, "dh_signup");
		awaitToast(string("dh_err_account_is_taken"));
		assertEquals(string("dh_err_account_is_taken"), ShadowToast.getTextOfLatestToast());
		assertEquals("no result while the dialogs stay", -1, game.request);
	}

	@Test
	public void refusedHistoryTokenForgetsTheRowAndAsksToSignIn() throws Exception {
		Result made = new Result();
		com.dh.platform.channel.esoul.DHSigninHelper.getInstance().signup(activity, "player_four", "Secret77", made);
		await(made);
		assertEquals(made.data, 0, made.code);
		// the saved token is one the server no longer accepts
		DHSigninInfo saved = DHSigninDBHelper.getIntance(activity).findRecentInfos(activity).get(0);
		saved.setToken("expired");
		DHSigninDBHelper.getIntance(activity).add(activity, saved);

		Result game = login();
		dialog("dh_history_dialog");
		idle(Duration.ofSeconds(3));
		awaitToast(string("dh_err_token_expire"));
		assertEquals(string("dh_err_token_expire"), ShadowToast.getTextOfLatestToast());
		assertTrue(DHSigninDBHelper.getIntance(activity).findRecentInfos(activity).isEmpty());
		dialog("dh_signin_dialog");
		assertEquals(-1, game.request);
	}

	@Test
	public void emptyFieldsAreRefusedBeforeTheServer() throws Exception {
		login();
		click(list(dialog("dh_cross_dialog"), "dh_signin_list"), 0);
		Fragment signinDialog = dialog("dh_signin_dialog");
		click(signinDialog, "dh_signin");
		assertEquals(string("dh_err_input_empty"), ((EditText) view(signinDialog, "dh_signin_name")).getError().toString());

		type(signinDialog, "dh_signin_name", "player_three");
		click(signinDialog, "dh_signin");
		assertEquals(string("dh_err_input_empty"), ((EditText) view(signinDialog, "dh_signin_pwd")).getError().toString());
		idle(Duration.ofMillis(200));
		assertTrue(server.server.received(SigninRoutes.RSA).isEmpty());
	}

	@Test
	public void forgotPasswordOpensItsPage() throws Exception {
		login();
		click(list(dialog("dh_cross_dialog"), "dh_signin_list"), 0);
		click(dialog("dh_signin_dialog"), "dh_forgot_pwd");
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.root() + "/usercenter/forgetpwd.html", page.getStringExtra("dh_web_url"));
	}

	private Result login() {
		Result result = new Result();
		DHSDKHelper.getInstance().getPlatform().login(activity, result);
		idle(Duration.ZERO);
		return result;
	}

	private void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	private void await(Result result) throws InterruptedException {
		for (int i = 0; i < 500 && result.request == -1; i++) {
			idle(Duration.ZERO);
			Thread.sleep(10);
		}
	}

	private void awaitToast(String text) throws InterruptedException {
		for (int i = 0; i < 300 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle(Duration.ZERO);
			Thread.sleep(10);
		}
	}

	private Fragment dialog(String tag) {
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, fragment);
		return fragment;
	}

	private View view(Fragment dialog, String id) {
		return dialog.getView().findViewById(DHResourceUtils.getId(id, activity));
	}

	private ListView list(Fragment dialog, String id) {
		return (ListView) view(dialog, id);
	}

	private void click(Fragment dialog, String id) {
		view(dialog, id).performClick();
		idle(Duration.ZERO);
	}

	private void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle(Duration.ZERO);
	}

	private void type(Fragment dialog, String id, String text) {
		((EditText) view(dialog, id)).setText(text);
	}

	private String string(String name) {
		return DHResourceUtils.getString(name, activity);
	}
}
