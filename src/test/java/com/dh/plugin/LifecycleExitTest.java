package com.dh.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.dh.DHSDKHelper;
import com.dh.ad.DHAd;
import com.dh.example.GameActivity;
import com.dh.framework.utils.DHMetaDataUtils;

import java.util.Arrays;

/** J4 and J5: after init, the game's lifecycle, input and exit calls reach the configured plugins. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleExitTest {

	@Before
	public void configureAdPlugin() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		DHMetaDataUtils.putString(RuntimeEnvironment.getApplication(), "dh_adName", "probe");
		DHAd.calls.clear();
	}

	@After
	public void removeAdPlugin() {
		DHMetaDataUtils.getMetaData(RuntimeEnvironment.getApplication()).remove("dh_adName");
	}

	@Test
	public void lifecycleInputAndExitReachThePlugins() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
		GameActivity game = controller.get();
		DHSDKHelper.getInstance().init(game, game.callback);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("0 0 init ok: { [1 : No.1 plugin empty ] [2 : No.2 plugin empty ] [3 : No.3 plugin empty ] "
				+ "[4 : DHAd init ok] [5 : operation ok] [6 : No.6 plugin empty ] [7 : No.7 plugin empty ] [8 : No.8 plugin empty ] }"),
				game.results);

		controller.start().resume().pause().stop().restart().resume().newIntent(new Intent("next"));
		game.startActivityForResult(new Intent("pick"), 7);
		shadowOf(game).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
		game.onBackPressed();
		long now = SystemClock.uptimeMillis();
		assertFalse(game.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0)));

		DHSDKHelper.getInstance().exit(game, game.callback);
		controller.pause().stop().destroy();

		assertEquals(Arrays.asList("init", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume",
				"onNewIntent", "onActivityResult 7", "onBackPressed", "exit",
				"onPause", "onStop", "onDestroy"), DHAd.calls);
	}
}
