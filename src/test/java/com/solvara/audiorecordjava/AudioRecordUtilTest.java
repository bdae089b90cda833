package com.solvara.audiorecordjava;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** J32: Unity's voice messages: record, hand over as base64, store the peer's, clear old ones. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordUtilTest {

	private static final byte[] VOICE = { 35, 33, 65, 77, 82, 10, 1, 2, 3 };
	private File dir;

	@Before
	public void setUp() {
		dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice");
		dir.mkdirs();
		AudioRecordUtil.SetRecordPath(dir.getPath());
		UnityPlayer.sentMessages.clear();
	}

	/** Plays the microphone: writes what the running recorder records to its output file. */
	private String microphoneRecords(byte[] sound) throws Exception {
		Field field = AudioRecordUtil.class.getDeclaredField("mMediaRecorder");
		field.setAccessible(true);
		String path = shadowOf((MediaRecorder) field.get(null)).getOutputPath();
		FileOutputStream out = new FileOutputStream(path);
		out.write(sound);
		out.close();
		return path;
	}

	@Test
	public void recordingIsSentToUnityAndStoredOnThePeer() throws Exception {
		AudioRecordUtil.Record(AudioRecordUtil.START_RECORD);
		String path = microphoneRecords(VOICE);
		AudioRecordUtil.Record(AudioRecordUtil.STOP_RECORDING);

		String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
		assertEquals("ChannelGameObject", sent[0]);
		assertEquals("RecordComplete", sent[1]);
		String[] parts = sent[2].split("\\[qinSplitString\\]");
		assertArrayEquals(VOICE, Base64.decode(parts[0], Base64.DEFAULT));
		assertTrue(Float.parseFloat(parts[1]) >= 0);
		assertEquals(new File(dir, parts[2] + ".amr").getPath(), path);

		AudioRecordUtil.SetRecordData("peer", parts[0], false);
		assertTrue(AudioRecordUtil.HasRecordData("peer"));
		assertArrayEquals(VOICE, Files.readAllBytes(new File(dir, "peer.amr").toPath()));
	}

	@Test
	public void peersRecordPlaysAndStops() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		AudioRecordUtil.SetRecordData("peer", Base64.encodeToString(VOICE, Base64.DEFAULT), true);
		Field field = AudioRecordUtil.class.getDeclaredField("mplayer");
		field.setAccessible(true);
		MediaPlayer player = (MediaPlayer) field.get(null);
		assertTrue(player.isPlaying());

		AudioRecordUtil.StopRecord("peer");
		assertFalse(player.isPlaying());
	}

	@Test
	public void cancelledRecordingIsDeletedAndNotSent() throws Exception {
		AudioRecordUtil.Record(AudioRecordUtil.START_RECORD);
		File file = new File(microphoneRecords(VOICE));
		AudioRecordUtil.Record(AudioRecordUtil.CANCEL_RECORDING);

		assertFalse(file.exists());
		for (String[] sent : UnityPlayer.sentMessages) {
			assertFalse("RecordComplete".equals(sent[1]));
		}
	}

	@Test
	public void clearRemovesOnlyRecordsOlderThanThreeDays() throws Exception {
		String data = Base64.encodeToString(VOICE, Base64.DEFAULT);
		AudioRecordUtil.SetRecordData("old", data, false);
		AudioRecordUtil.SetRecordData("recent", data, false);
		long day = 24L * 60 * 60 * 1000;
		new File(dir, "old.amr").setLastModified(System.currentTimeMillis() - 3 * day - 60000);
		new File(dir, "recent.amr").setLastModified(System.currentTimeMillis() - 2 * day);

		AudioRecordUtil.ClearUnusedRecordData();

		assertFalse(AudioRecordUtil.HasRecordData("old"));
		assertTrue(AudioRecordUtil.HasRecordData("recent"));
	}
}
