package com.dh.platform.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.widget.splash.AlertDialog;
import com.dh.platform.widget.splash.NoticeDialog;
import com.dh.test.TestZendeskActivity;

/** J2: on first install the launcher explains each permission group, asks for it, then starts the game activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashLaunchTest {

	@Test
	public void firstInstallNoticesThenStartsTheGameActivity() {
		Application app = RuntimeEnvironment.getApplication();
		DHMetaDataUtils.putString(app, "gameAcitivityName", TestZendeskActivity.class.getName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		String[][] groups = {{Manifest.permission.READ_PHONE_STATE},
				{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}};
		for (String[] group : groups) {
			ShadowLooper.idleMainLooper();
			NoticeDialog notice = (NoticeDialog) splash.getFragmentManager().findFragmentByTag(group[0]);
			assertTrue(notice.getDialog().isShowing());
			notice.getDialog().findViewById(DHResourceUtils.getId("dh_dialog_btn_2", splash)).performClick();
			assertEquals(group[0], shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
			shadowOf(app).grantPermissions(group);
			splash.onRequestPermissionsResult(0x10086, group, new int[]{PackageManager.PERMISSION_GRANTED});
		}

		Intent game = shadowOf(splash).getNextStartedActivity();
		assertEquals(TestZendeskActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertFalse(DHSPUtils.getInstance(app).getBool("frist_install_index", true));
	}

	@Test
	public void refusingTwiceClosesTheLauncherWithoutTheGame() {
		Application app = RuntimeEnvironment.getApplication();
		DHSPUtils.getInstance(app).setBool("frist_install_index", true);
		DHMetaDataUtils.putString(app, "gameAcitivityName", TestZendeskActivity.class.getName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		NoticeDialog notice = (NoticeDialog) splash.getFragmentManager().findFragmentByTag(Manifest.permission.READ_PHONE_STATE);
		notice.getDialog().findViewById(DHResourceUtils.getId("dh_dialog_btn_1", splash)).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog alert = (AlertDialog) splash.getFragmentManager().findFragmentByTag("AlertDialog");
		assertTrue(alert.getDialog().isShowing());
		alert.getDialog().findViewById(DHResourceUtils.getId("dh_dialog_btn_1", splash)).performClick();

		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(DHSPUtils.getInstance(app).getBool("frist_install_index", false));
	}
}
