package com.dh.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.dh.DHSDKHelper;
import com.dh.example.GameActivity;

/** J3: the game's init call gets one result, computed from the manifest's plugin configuration. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

	@Test
	public void initAnswersOnceWithTheConfiguredPlugins() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();

		DHSDKHelper.getInstance().init(game, game.callback);
		shadowOf(Looper.getMainLooper()).idle();

		// dh_faqName is the configured plugin and answers ok; the others are the empty defaults
		assertEquals(1, game.results.size());
		String result = game.results.get(0);
		assertTrue(result, result.startsWith("0 0 init ok: { [1 : No.1 plugin empty ] "));
		assertTrue(result, result.contains("[5 : operation ok]"));
		controller.pause().stop().destroy();
	}
}
