package com.obtazo.mjjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.telvato.wrapper.TelvaToUnityWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;

/** The game activity's start asks for the channel SDK's permissions (request 100) and hands the answer on: granted, the SDK inits; storage refused, the game closes. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityPermissionTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Integer> initCodes = new ArrayList<Integer>();

	private GameActivity startWithoutPermissions() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		TelvaToUnityWrapper.initialization(game, new TelvaToUnityWrapper.InitSDKCallback() {
			@Override
			public void callback(int code, String message) {
				initCodes.add(code);
			}
		});
		ShadowLooper.idleMainLooper();
		return game;
	}

	@Test
	public void grantedPermissionsStartTheSdk() {
		GameActivity game = startWithoutPermissions();
		PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		assertEquals(100, request.requestCode);
		assertEquals(6, request.requestedPermissions.length);
		int before = initCodes.size();

		shadowOf(app).grantPermissions(request.requestedPermissions);
		int[] granted = new int[6]; // PERMISSION_GRANTED
		game.onRequestPermissionsResult(100, request.requestedPermissions, granted);
		ShadowLooper.idleMainLooper();
		assertEquals(before + 1, initCodes.size());
		assertFalse(game.isFinishing());
	}

	@Test
	public void refusedStorageClosesTheGame() {
		GameActivity game = startWithoutPermissions();
		PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		int[] refused = new int[6];
		java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
		game.onRequestPermissionsResult(100, request.requestedPermissions, refused);
		assertTrue(game.isFinishing());
	}
}
