package com.dh.example;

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

/**
 * The example run (README): the manifest's Application starts, then the game's activity plays
 * the game's calls one step after another and prints each callback result.
 * A later step goes into run() after init and before exit.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	private GameActivity game;

	@Test
	public void run() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();

		step("init");
		DHSDKHelper.getInstance().init(game, game.callback);
		waitForResults();

		step("exit");
		DHSDKHelper.getInstance().exit(game, game.callback);
		waitForResults();

		step("finish");
		controller.pause().stop().destroy();
	}

	private void step(String name) {
		System.out.println("[game] " + name);
	}

	/** Lets the main looper run the SDK's answers, including those posted from worker threads, for up to 3 s. */
	private void waitForResults() {
		int seen = game.results.size();
		long end = System.currentTimeMillis() + 3000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (game.results.size() > seen) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		System.out.println("[game] (no answer)");
	}
}
