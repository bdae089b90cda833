package com.dh.platform.channel.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.dh.widget.WebViewActivity;
import com.dh.platform.channel.esoul.DHSigninJS;
import com.dh.platform.utils.ChannelHelper;
import com.dh.platform.widget.floatball.FloatImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * J19: the user centre and the float ball of the channel dh (dh_channelName=dh): openUserCenter opens
 * WebViewActivity on the user-centre page, whose JS bridge CDLAndroid binds an account and closes the page;
 * then showFloat shows the ball (someone is signed in), the ball opens the user centre, hideFloat removes it.
 * Own sandbox (instrumentedPackages): the platform keeps its channel, once loaded, for the run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dh.platform.channel.dh")
public class DHUserCenterTest {

	private static final String CENTER = "https://sdk-login-global.example/usercenter/index.html";

	private Activity activity;
	private Bundle metaData;

	@Before
	public void start() {
		ShadowSettings.setCanDrawOverlays(true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		metaData = new Bundle(DHMetaDataUtils.getMetaData(activity));
		DHMetaDataUtils.putString(activity, "dh_channelName", "dh");
		DHMetaDataUtils.putInt(activity, "dh_appId", 1001);
		DHMetaDataUtils.putBoolean(activity, "do_not_check_permission", true);
		ChannelHelper.clearLoginResult(activity);
		DHPlatform.getInstance().getSDKCfg().clearLoginState();
		DHSDKHelper.getInstance().init(activity, new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		DHSDKHelper.getInstance().getPlatform().hideFloat(activity);
		Bundle cached = DHMetaDataUtils.getMetaData(activity);
		cached.clear();
		cached.putAll(metaData);
	}

	private WebViewActivity openedCenter() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(CENTER, intent.getStringExtra("dh_web_url"));
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	@Test
	public void userCenterAndFloatBall() throws Exception {
		DHSDKHelper.getInstance().getPlatform().showFloat(activity);
		assertEquals("nobody signed in: no ball", 0, floatBalls().size());

		DHSDKHelper.getInstance().getPlatform().openUserCenter(activity);
		WebViewActivity center = openedCenter();
		WebView page = (WebView) center.findViewById(DHResourceUtils.getId("dh_web", center));
		assertEquals(CENTER, shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://outside.example/page");
		assertEquals("an outside link leaves the page and its bridge", CENTER, shadowOf(page).getLastLoadedUrl());
		assertEquals("https://outside.example/page", shadowOf(center).getNextStartedActivity().getDataString());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://sdk-login-global.example/usercenter/bind.html");
		assertEquals("https://sdk-login-global.example/usercenter/bind.html", shadowOf(page).getLastLoadedUrl());
		DHSigninJS js = (DHSigninJS) shadowOf(page).getJavascriptInterface("CDLAndroid");
		assertFalse(js.isSignin());
		assertEquals("1001", new JSONObject(js.getAppConfig()).getString("appid"));
		js.bindAccountResult("ann", "42", "", "", "t-42", "LoginType_Common", "s", "", "ann", "");
		assertTrue(js.isSignin());
		assertEquals("42", new JSONObject(js.findSigninInfo()).getString("accountid"));
		assertEquals("42", new JSONObject(ChannelHelper.getLastLoginResult(activity)).getString("accountid"));
		js.webClose();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the page closed the user centre", center.isFinishing());

		DHSDKHelper.getInstance().getPlatform().showFloat(activity);
		assertEquals(1, floatBalls().size());
		floatBalls().get(0).performClick();
		openedCenter();
		DHSDKHelper.getInstance().getPlatform().hideFloat(activity);
		assertEquals(0, floatBalls().size());
	}

	/** The float balls in the windows (beside the activities' own). */
	private List<View> floatBalls() {
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		List<View> balls = new ArrayList<View>();
		for (View view : windows.getViews()) {
			if (view instanceof FloatImageView) {
				balls.add(view);
			}
		}
		return balls;
	}
}
