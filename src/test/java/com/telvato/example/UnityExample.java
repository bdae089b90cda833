package com.telvato.example;

import android.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.platform.channel.dh.DHPayWebDialog;
import org.robolectric.annotation.ConscryptMode;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.widget.SplashActivity;
import com.dh.stub.AccountRoutes;
import com.dh.stub.DHServerStub;
import com.telvato.wrapper.TelvaToUnityWrapper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Unity game's run (README): the launcher starts the manifest's game activity (com.obtazo.mjjh.GameActivity),
 * which starts the DH SDK through TelvaToSDK; then Unity's C# calls TelvaToUnityWrapper, here one after another,
 * printing each callback. The dhunion channel is pointed at the DH server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	private int answers;

	private final TelvaToUnityWrapper.InitSDKCallback init = new TelvaToUnityWrapper.InitSDKCallback() {
		@Override
		public void callback(int code, String message) {
			answer("InitSDKCallback " + code + " " + message);
		}
	};

	private final TelvaToUnityWrapper.LoginCallback login = new TelvaToUnityWrapper.LoginCallback() {
		@Override
		public void callback(int code, String sessionId, String message) {
			answer("LoginCallback " + code + " " + sessionId + " " + message);
		}
	};

	private final TelvaToUnityWrapper.PayCallback pay = new TelvaToUnityWrapper.PayCallback() {
		@Override
		public void callback(int code, String orderId) {
			answer("PayCallback " + code + " " + orderId);
		}
	};

	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void run() throws Exception {
		DHServerStub server = DHServerStub.start();
		DHServerStub payHost = DHServerStub.startHttps(); // the pay host of the release build, mapped to this machine
		Application app = RuntimeEnvironment.getApplication();
		Bundle manifestMetaData = new Bundle(DHMetaDataUtils.getMetaData(app));
		try {
			DHMetaDataUtils.putString(app, "dh_channelName", "dhunion");
			DHMetaDataUtils.putInt(app, "dh_mode", 1);
			DHMetaDataUtils.putInt(app, "dh_serverId", 9999);
			DHMetaDataUtils.putInt(app, "dh_appId", 1001);
			DHMetaDataUtils.putBoolean(app, "dh_eng", false);
			DHSPUtils.getInstance(app).getSharedPreferences("dh_portAddress").edit()
					.putString("guest_url", server.url(AccountRoutes.QUICK_LOGIN)).putString("loginurl_v2", server.root()).commit();
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
					Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);

			step("launcher");
			SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			Intent start = shadowOf(launcher).getNextStartedActivity();
			step("launcher starts " + start.getComponent().getClassName());
			Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start)
					.setup();

			step("initialization");
			TelvaToUnityWrapper.initialization(UnityPlayer.currentActivity, init);
			await(1);
			step("login");
			TelvaToUnityWrapper.login(login);
			await(2);
			step("setChannelStatistics (enter game) and pay");
			TelvaToUnityWrapper.setChannelStatistics("{\"type\":1,\"zoneId\":3,\"roleId\":42,\"roleName\":\"hero\",\"roleLevel\":12}");
			TelvaToUnityWrapper.pay("order-1", "42", "hero", "diamond60", "60 diamonds", "0.99", 1, "{\"group\":\"2\"}", pay);
			step("the pay list: the web pay picked; the player does not pay, the page reports the pay failed");
			ListView rows = (ListView) fragment("dh_pay_list_fragment").getView().findViewById(DHResourceUtils.getId("dh_pay_list", app));
			rows.performItemClick(null, 1, 1);
			WebView page = (WebView) fragment("hpay").getView().findViewById(DHResourceUtils.getId("dh_web", app));
			((DHPayWebDialog.PayJsBridge) shadowOf(page).getJavascriptInterface("CDLAndroid")).payResult("fail");
			await(1);
			step("generalInvoke 15 (update query)");
			TelvaToUnityWrapper.generalInvoke(15);
			await(1);
			step("logout");
			TelvaToUnityWrapper.logout();
			await(1);
			step("exit, confirmed");
			TelvaToUnityWrapper.exit();
			shadowOf(Looper.getMainLooper()).idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			step("game activity finishing: " + UnityPlayer.currentActivity.isFinishing());
		} finally {
			server.stop();
			payHost.stop();
			// the meta-data bundle is cached for the whole run: give the other tests the manifest's settings back
			DHMetaDataUtils.getMetaData(app).clear();
			DHMetaDataUtils.getMetaData(app).putAll(manifestMetaData);
		}
	}

	private Fragment fragment(String tag) throws InterruptedException {
		Fragment fragment = null;
		for (int i = 0; i < 500 && (fragment == null || fragment.getView() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			fragment = UnityPlayer.currentActivity.getFragmentManager().findFragmentByTag(tag);
			Thread.sleep(10);
		}
		return fragment;
	}

	private void step(String name) {
		System.out.println("[unity] " + name);
	}

	private void answer(String line) {
		System.out.println("[unity] " + line);
		answers++;
	}

	/** Runs the main looper until n more answers came, for up to 5 s. */
	private void await(int n) throws InterruptedException {
		int until = answers + n;
		for (int i = 0; i < 500 && answers < until; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
