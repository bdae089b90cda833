package com.dh.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.dh.DHSDKHelper;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.platform.widget.SplashActivity;
import com.dh.platform.widget.splash.NoticeDialog;

/**
 * The example run (README): the manifest's Application starts, the launcher shows its first-install
 * notices and starts the game's activity, which plays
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
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, launch()).setup();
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

	/** The launcher (SplashActivity): on first install each permission notice is accepted; returns the game activity's start. */
	private Intent launch() {
		DHMetaDataUtils.putString(RuntimeEnvironment.getApplication(), "gameAcitivityName", GameActivity.class.getName());
		step("launcher");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 5 && !splash.getFragmentManager().getFragments().isEmpty(); i++) {
			Fragment notice = splash.getFragmentManager().getFragments().get(0);
			step("notice " + notice.getTag() + ": agree");
			((NoticeDialog) notice).getDialog().findViewById(DHResourceUtils.getId("dh_dialog_btn_2", splash)).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			splash.onRequestPermissionsResult(0x10086, new String[]{notice.getTag()}, new int[]{PackageManager.PERMISSION_GRANTED});
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent start = shadowOf(splash).getNextStartedActivity();
		step("launcher starts " + start.getComponent().getClassName());
		return start;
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
