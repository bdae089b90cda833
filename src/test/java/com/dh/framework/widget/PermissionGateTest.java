package com.dh.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dh.DHSDKHelper;
import com.dh.example.GameActivity;

/** J3 through the permission gate: refused once (the dialog explains and asks again), then granted, then init runs. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest {

	private static final String[] BASIC = { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Test
	public void refusedThenGrantedPermissionsLeadToInit() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();

		DHSDKHelper.getInstance().init(game, game.callback);
		shadowOf(Looper.getMainLooper()).idle();
		DHPermissionDialog gate = (DHPermissionDialog) game.getFragmentManager().findFragmentByTag("permission_dialog");
		assertNotNull(gate);
		assertTrue(game.results.isEmpty());

		for (String permission : BASIC) {
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		}
		int denied = PackageManager.PERMISSION_DENIED;
		gate.onRequestPermissionsResult(0x100, BASIC, new int[] { denied, denied, denied });
		AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Permissions needed", shadowOf(why).getTitle().toString());
		assertTrue(shadowOf(why).getMessage().toString().endsWith("Permissions: Phone Storage"));
		assertEquals("Next", why.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		why.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.results.isEmpty());

		shadowOf(app).grantPermissions(BASIC);
		int granted = PackageManager.PERMISSION_GRANTED;
		gate.onRequestPermissionsResult(0x100, BASIC, new int[] { granted, granted, granted });
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, game.results.size());
		assertTrue(game.results.get(0), game.results.get(0).startsWith("0 0 init ok"));
		controller.pause().stop().destroy();
	}
}
