package com.solvara.audiorecordjava;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class AudioRecordUtil {
	public static int START_RECORD = 0;
	public static int STOP_RECORDING = 1;
	public static int CANCEL_RECORDING = 2;

	private static MediaRecorder mMediaRecorder;

	private static boolean isRecord;
	private static String currentRecordPath;
	private static FileInputStream fis;

	private static MediaPlayer mplayer;
	private static String recordPathPre;
	private static String currentRecordFile;
	private static long startTime;

	private static String SPLIT_RECORD_STRING = "[qinSplitString]";
	
	public static void Test(String message){
		
		Log.i("TestMessage", message);
		UnityPlayer.UnitySendMessage("ChannelGameObject", "RecordComplete", message);
	}
	// Unity3D设置录音路径 由Unity3D传入
	public static void SetRecordPath(String path) {
		recordPathPre = path;
	}

	// Unity3D设置压缩过的录音消息，由录音端生成并由Unity3D方传送给播放端
	public static void SetRecordData(String _fileName, String _data,
			boolean playRecord) throws Exception {
		String fileName = recordPathPre + File.separator + _fileName + ".amr";
		try {
			DecoderBase64File(_data, fileName);
			if (playRecord) {
				PlayRecord(_fileName);
			}
		} catch (Exception e) {
		}
	}

	// 检查这个录音是否存在
	public static boolean HasRecordData(String _fileName) {
		String fileName = recordPathPre + File.separator + _fileName + ".amr";
		File f = new File(fileName);

		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public static void ClearUnusedRecordData() {
		File file = new File(recordPathPre);
		if (!file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			return;
		}
		long currentTime = System.currentTimeMillis();
		File[] files = file.listFiles();

		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (!f.isFile()) {
				continue;
			}
			long subTime = currentTime - f.lastModified();
			if (subTime >= (1000 * 60 * 60 * 24 * 3)) {
				f.delete();
			}
		}
	}

	// 停止我自己正在播放的录音
	public static void StopRecord(String _fileName) {
		if (mplayer != null) {
			if (mplayer.isPlaying()) {
				mplayer.stop();
			}
		}

	}

	public static void PlayRecord(String _fileName)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {

		if (mplayer == null) {
			mplayer = new MediaPlayer();
		}
		String fileName = recordPathPre + File.separator + _fileName + ".amr";
		mplayer.reset();

		File f = new File(fileName);

		if (f.exists())// 如果要播放的文件存在
		{
			fis = new FileInputStream(f);
			mplayer.setDataSource(fis.getFD());
			mplayer.prepare(); // 准备
			mplayer.start();
			fis.close();
		}
	}

	// 开始录音或停止录音
	public static void Record(int recordType) throws Exception {
		if (recordType == START_RECORD) {
			// 开始录音

			if (isRecord == false) {
				isRecord = true;

				UnityPlayer.UnitySendMessage("ChannelGameObject", "RecordFail","开始录音"+recordType);
				try {
					CreateMediaRecorder();
					// 生成新录音文件名
					currentRecordFile = UUID.randomUUID().toString()
							.replace("-", "");
					// 生成新录音文件路径名
					currentRecordPath = recordPathPre + File.separator
							+ currentRecordFile + ".amr";
					// 为录音工具设置目标
					mMediaRecorder.setOutputFile(currentRecordPath);
					// 开始录音
					mMediaRecorder.prepare();
					mMediaRecorder.start();

					startTime = System.currentTimeMillis();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}else {
			//停止录音
			if(isRecord==true){
				isRecord = false;
				mMediaRecorder.stop();
				mMediaRecorder.release();
			}
			
			if(recordType == STOP_RECORDING){
				String data = EncodeBase64File(currentRecordPath);
				float dd = (System.currentTimeMillis() - startTime) / 1000;

				UnityPlayer.UnitySendMessage("ChannelGameObject", "RecordComplete",
						data + SPLIT_RECORD_STRING + dd + SPLIT_RECORD_STRING
						+ currentRecordFile);
			}else{
				// 取消录音
				File file = new File(currentRecordPath);
				if(file.exists()){
					file.delete();
				}
			}
		}

	}

	public static String EncodeBase64File(String fileName) throws Exception {
		File file = new File(fileName);

		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	public static void DecoderBase64File(String base64Code, String targetPath)
			throws Exception {
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(targetPath);
		out.write(buffer);
		out.close();
	}

	private static void CreateMediaRecorder() {
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置麦克风
		mMediaRecorder
				.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

	}
}
