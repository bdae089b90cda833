package com.dh.framework.utils;

import android.content.Context;
import android.os.Environment;

import com.dh.logsdk.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：设备标识文件（外部存储）、订单缓存文件
 */
public class DHFileUtils {

	private static final String DEVICE_DIR = ".dhsdk";
	private static final String DEVICE_FILE = "dh_mobileunique";

	private static String getDeviceFilePath(Context context) {
		return new File(new File(Environment.getExternalStorageDirectory(), DEVICE_DIR), DEVICE_FILE).getPath();
	}

	public static void setLocalDeviceMd5(Context context, String deviceMd5) {
		writeStringToFile(deviceMd5, getDeviceFilePath(context), false);
	}

	public static String getLocalDeviceMd5(Context context) {
		String md5 = readFile(getDeviceFilePath(context));
		return md5 == null ? "" : md5.trim();
	}

	public static String getOrderCacheDir(Context context) {
		File dir = new File(context.getFilesDir(), "dh_order");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	public static boolean writeStringToFile(String content, String path, boolean append) {
		if (content == null) {
			return false;
		}
		OutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file, append);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			Log.e("writeStringToFile: " + e.toString());
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * @return 文件内容，文件不存在或读取失败时返回 null
	 */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} catch (IOException e) {
			Log.e("readFile: " + e.toString());
			return null;
		} finally {
			close(in);
		}
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e(e.toString());
			}
		}
	}
}
