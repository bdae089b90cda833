package com.solvara.imageselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** J33: Unity's head image: pick, crop, base64 JPEG back to Unity; save an image to the pictures folder. */
@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

	private Activity game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		UnityPlayer.sentMessages.clear();
	}

	private ImageActivity openPicker() {
		ImageActivity.ImageSelect(UnityPlayer.currentActivity, 64, 80);
		return Robolectric.buildActivity(ImageActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	private static Bitmap redSquare(int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return bitmap;
	}

	private Intent pickImage(ShadowActivity picker) {
		Intent pick = picker.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		picker.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		Intent crop = picker.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(64, crop.getIntExtra("outputX", 0));
		return crop;
	}

	@Test
	public void croppedImageIsSentToUnityAsBase64Jpeg() {
		ImageActivity picker = openPicker();
		Intent crop = pickImage(shadowOf(picker));
		shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", redSquare(64)));

		String[] sent = UnityPlayer.sentMessages.get(0);
		assertEquals("UploadHeadBackObject", sent[0]);
		assertEquals("ImageSelectBack", sent[1]);
		byte[] jpeg = Base64.decode(sent[2], Base64.DEFAULT);
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void cropWithoutImageReportsErrorAndCancelledPickSendsNothing() {
		ImageActivity picker = openPicker();
		Intent crop = pickImage(shadowOf(picker));
		shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertEquals("ImageSelectBackError", UnityPlayer.sentMessages.get(0)[2]);

		UnityPlayer.sentMessages.clear();
		ImageActivity cancelled = openPicker();
		Intent pick = shadowOf(cancelled).getNextStartedActivityForResult().intent;
		shadowOf(cancelled).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		assertTrue(UnityPlayer.sentMessages.isEmpty());
	}

	@Test
	public void saveImageWritesJpegAndReports() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		redSquare(16).compress(Bitmap.CompressFormat.PNG, 100, png);
		ImageActivity.saveImage(game, png.toByteArray(), "Shots", "head");

		File file = new File(Environment.getExternalStorageDirectory(), "Shots/head.jpg");
		byte[] jpeg = Files.readAllBytes(file.toPath());
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals("3", UnityPlayer.sentMessages.get(0)[2]);
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(file), scan.getData());

		new File(Environment.getExternalStorageDirectory(), "Blocked").createNewFile(); // a file where the folder goes
		ImageActivity.saveImage(game, png.toByteArray(), "Blocked", "head");
		assertEquals("2", UnityPlayer.sentMessages.get(1)[2]);
	}
}
