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
import com.dh.framework.utils.DHMetaDataUtils;

/** J3: the game's init call gets one result, computed from the manifest's plugin configuration. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

	@Test
	public void initAnswersOnceWithTheConfiguredPlugins() {
		String result = initResult();
		// dh_faqName is the configured plugin and answers ok; the others are the empty defaults
		assertTrue(result, result.startsWith("0 0 init ok: { [1 : No.1 plugin empty ] "));
		assertTrue(result, result.contains("[5 : operation ok]"));
	}

	@Test
	public void aConfiguredPluginThatFailsFailsInit() {
		DHMetaDataUtils.putString(RuntimeEnvironment.getApplication(), "dh_pushName", "none");
		try {
			String result = initResult();
			assertTrue(result, result.startsWith("0 1 init fail: { "));
			assertTrue(result, result.contains("[5 : operation ok] [6 : operation fail]"));
		} finally {
			DHMetaDataUtils.getMetaData(RuntimeEnvironment.getApplication()).remove("dh_pushName");
		}
	}

	private String initResult() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();

		DHSDKHelper.getInstance().init(game, game.callback);
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		assertEquals(game.results.toString(), 1, game.results.size());
		return game.results.get(0);
	}
}
