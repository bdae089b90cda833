package com.dh.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dh.DHSDKHelper;
import com.dh.framework.manager.ConfigManager;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.stub.StartRoutes;
import com.dh.stub.DHServerStub;

/**
 * J27: an oversea game's activity start loads DHUpdateManager (dh_config.json initClass.activity);
 * a forced update answer shows the hint dialog, its OK opens the redirect URL, the game's onDestroy dismisses it.
 * Own sandbox (instrumentedPackages): DHUpdateManager's check runs when the class is first loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dh.update")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateCheckTest {

	private static DHServerStub server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = DHServerStub.startHttps();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void forcedUpdateShowsHintAndOpensRedirect() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		int versionCode = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode;
		StartRoutes.release(game.getPackageName(), versionCode + 1, true, "https://store.example/app");
		DHMetaDataUtils.putInt(game, "dh_serverId", 9999);
		DHMetaDataUtils.putInt(game, "dh_appId", 1001);

		ConfigManager.initActivity(game);
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && !(ShadowDialog.getLatestDialog() instanceof DHUpdateManager.HintDialog)) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		ArrayList<View> ok = new ArrayList<View>();
		hint.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
		ArrayList<View> cancel = new ArrayList<View>();
		hint.getWindow().getDecorView().findViewsWithText(cancel, "Later", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(cancel.isEmpty() || cancel.get(0).getVisibility() != View.VISIBLE); // forced: no cancel
		ok.get(0).performClick();

		Intent redirect = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, redirect.getAction());
		assertEquals("https://store.example/app", redirect.getDataString());

		DHSDKHelper.getInstance().onDestroy(game);
		assertFalse(hint.isShowing());
		assertNull(DHUpdateManager.dialog);
	}
}
