package com.telvato.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import com.obtazo.mjjh.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;

/** J29 getters, clipboard and permissions: what Unity reads and asks once the game activity started the channel SDK. */
@RunWith(RobolectricTestRunner.class)
public class WrapperGettersTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Activity activity;

	@Before
	public void startGame() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
		Robolectric.buildActivity(GameActivity.class).setup();
		activity = UnityPlayer.currentActivity;
		TelvaToUnityWrapper.initialization(activity, null);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void unityReadsTheAppAndChannelAndCopiesText() {
		assertEquals("com.obtazo.mjjh", TelvaToUnityWrapper.getPackageName());
		assertEquals("DH SDK", TelvaToUnityWrapper.getApplicationName());
		assertEquals("dianhun", TelvaToUnityWrapper.getChannelType());
		assertTrue(TelvaToUnityWrapper.HasMicrophoneAuthorization());

		TelvaToUnityWrapper.copyToClipboard("gift code 7Q2X");
		ShadowLooper.idleMainLooper();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("gift code 7Q2X", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void eachPermissionRequestTakesTheNextCodeAndOnlyMissingOnesAreAsked() {
		TelvaToUnityWrapper.requestPermission(Manifest.permission.CAMERA);
		ShadowLooper.idleMainLooper();
		PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, first.requestedPermissions[0]);

		TelvaToUnityWrapper.requestPermission(Manifest.permission.RECORD_AUDIO);
		TelvaToUnityWrapper.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLooper.idleMainLooper();
		PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, last.requestedPermissions[0]);
		assertEquals(first.requestCode + 2, last.requestCode);

		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		assertFalse(TelvaToUnityWrapper.HasMicrophoneAuthorization());
		TelvaToUnityWrapper.RequestMicrophoneAuthorization();
		assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
	}
}
