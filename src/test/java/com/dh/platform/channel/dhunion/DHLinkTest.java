package com.dh.platform.channel.dhunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.channel.esoul.DHSigninHelper;
import com.dh.platform.utils.ChannelHelper;
import com.dh.stub.DHServerStub;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J13: a guest of the dhunion channel (oversea, dh_ui_type 0) links an esoul account and queries its linked channels, against the DH server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DHLinkTest {

	private DHServerStub server;
	private Activity activity;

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
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
				Thread.sleep(10);
			}
			return this;
		}
	}

	@Before
	public void start() throws Exception {
		server = DHServerStub.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		DHMetaDataUtils.putString(activity, "dh_channelName", "dhunion");
		DHMetaDataUtils.putInt(activity, "dh_mode", 0);
		DHMetaDataUtils.putInt(activity, "dh_ui_type", 0);
		DHMetaDataUtils.putInt(activity, "dh_serverId", 9999);
		DHMetaDataUtils.putString(activity, "dh_signinType", "6");
		DHMetaDataUtils.putString(activity, "dh_regCode", "dh");
		DHMetaDataUtils.putBoolean(activity, "dh_center", false);
		DHMetaDataUtils.putBoolean(activity, "do_not_check_permission", true);
		DHSPUtils.getInstance(activity).getSharedPreferences("dh_portAddress").edit()
				.putString("loginurl_v2", server.root()).commit();
		ChannelHelper.clearLoginResult(activity);
		DHSDKHelper.getInstance().init(activity, new Result());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@After
	public void stop() {
		DHSDKHelper.getInstance().onDestroy(activity);
		server.stop();
	}

	@Test
	public void guestLinksANewEsoulAccount() throws Exception {
		Result guest = new Result();
		DHSDKHelper.getInstance().getPlatform().login(activity, guest);
		assertEquals(guest.await().data, 0, guest.code);
		String guestId = new JSONObject(guest.data).getString("accountid");

		// the link dialog lists esoul; its sign-in dialog's sign-up makes the account linked to the guest
		Result link = new Result();
		DHSDKHelper.getInstance().getPlatform().link(activity, link);
		for (int i = 0; i < 300 && activity.getFragmentManager().findFragmentByTag("dh_guest_link_dialog") == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
			Thread.sleep(10);
		}
		ListView channels = (ListView) view(dialog("dh_guest_link_dialog"), "dh_link_list");
		channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
		view(dialog("dh_link_signin_dialog"), "dh_signup").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
		Fragment signup = dialog("dh_link_signup_dialog");
		((EditText) view(signup, "dh_signup_mail")).setText("linked_one");
		((EditText) view(signup, "dh_signup_pwd")).setText("Secret77");
		((EditText) view(signup, "dh_signup_pwd_confirm")).setText("Secret77");
		view(signup, "dh_signup").performClick();
		link.await();
		assertEquals(23, link.request);
		assertEquals(link.data, 0, link.code);
		JSONObject linked = new JSONObject(link.data);
		assertEquals("linked_one", linked.getString("account"));
		assertEquals(guestId, linked.getString("accountid"));

		Result info = new Result();
		DHSDKHelper.getInstance().getPlatform().queryLinkedInfo(activity, info);
		info.await();
		assertEquals(24, info.request);
		assertEquals(info.data, 0, info.code);
		JSONArray bound = new JSONObject(info.data).getJSONArray("bindChannel");
		assertEquals(1, bound.length());
		assertEquals("esoul", bound.getJSONObject(0).getString("channel"));
		assertEquals("linked_one", bound.getJSONObject(0).getString("account"));

		// linked already: the dialog refuses esoul without asking the server
		int calls = server.server.received("/").size();
		DHSDKHelper.getInstance().getPlatform().link(activity, new Result());
		ListView again = (ListView) view(awaitDialog("dh_guest_link_dialog"), "dh_link_list");
		again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
		assertEquals(DHResourceUtils.getString("dh_err_linked", activity), ShadowToast.getTextOfLatestToast());
		assertEquals("only the linked-info query", calls + 1, server.server.received("/").size());
	}

	@Test
	public void guestLinksAnAccountSignedUpBeforeInTheGridOfUi1() throws Exception {
		DHMetaDataUtils.putInt(activity, "dh_ui_type", 1);
		Result made = new Result();
		DHSigninHelper.getInstance().signup(activity, "linked_two", "Secret77", made);
		assertEquals(made.await().data, 0, made.code);
		Result guest = new Result();
		DHSDKHelper.getInstance().getPlatform().login(activity, guest);
		assertEquals(guest.await().data, 0, guest.code);

		// the grid of ui 1; esoul's sign-in dialog in link mode
		Result link = new Result();
		DHSDKHelper.getInstance().getPlatform().link(activity, link);
		clickGridItem(awaitDialog("dh_guest_link_dialog"));
		Fragment signin = dialog("dh_link_signin_dialog");
		((EditText) view(signin, "dh_signin_name")).setText("linked_two");
		((EditText) view(signin, "dh_signin_pwd")).setText("Secret77");
		view(signin, "dh_signin").performClick();
		link.await();
		assertEquals(link.data, 0, link.code);
		assertEquals(new JSONObject(made.data).getString("accountid"), new JSONObject(link.data).getString("accountid"));
	}

	/** An esoul quick sign-in keeps the visitor's id in guestid: the visitor links an account signed up before. */
	@Test
	public void esoulVisitorLinksAnAccountSignedUpBefore() throws Exception {
		Result made = new Result();
		DHSigninHelper.getInstance().signup(activity, "linked_three", "Secret77", made);
		assertEquals(made.await().data, 0, made.code);
		Result visitor = new Result();
		DHSigninHelper.getInstance().quickSignin(activity, visitor);
		assertEquals(visitor.await().data, 0, visitor.code);
		Result link = new Result();
		DHSigninHelper.getInstance().guestLinkSignin(activity, "linked_three", "Secret77", link);
		assertEquals(link.await().data, 0, link.code);
	}

	/** A game whose manifest has no dh_regCode: the guest's link sign-up is still sent and answered. */
	@Test
	public void guestLinkSignUpWithoutRegCode() throws Exception {
		DHMetaDataUtils.getMetaData(activity).remove("dh_regCode");
		Result guest = new Result();
		DHSDKHelper.getInstance().getPlatform().login(activity, guest);
		assertEquals(guest.await().data, 0, guest.code);
		Result link = new Result();
		DHSigninHelper.getInstance().guestLinkSignup(activity, "linked_four", "Secret77", link);
		assertEquals(link.await().data, 0, link.code);
	}

	private Fragment awaitDialog(String tag) throws InterruptedException {
		for (int i = 0; i < 300 && (activity.getFragmentManager().findFragmentByTag(tag) == null
				|| activity.getFragmentManager().findFragmentByTag(tag).getView() == null); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
			Thread.sleep(10);
		}
		return dialog(tag);
	}

	private void clickGridItem(Fragment dialog) {
		GridView grid = (GridView) view(dialog, "dhui_grid_view");
		View item = grid.getAdapter().getView(0, null, grid);
		item.findViewById(DHResourceUtils.getId("dhui_item_btn", activity)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
	}

	private Fragment dialog(String tag) {
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, fragment);
		return fragment;
	}

	private View view(Fragment dialog, String id) {
		return dialog.getView().findViewById(DHResourceUtils.getId(id, activity));
	}
}
