package com.dh.log.base.util;

import android.content.Context;

import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.log.DHLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 日志模块的设备信息: 框架的DHDeviceUtils, 加上日志基础数据另需的几项
 */
public class DHDeviceUtils extends com.dh.framework.utils.DHDeviceUtils {

	public static String getMac(Context context) {
		return getWifiMac(context, 1);
	}

	public static String getMateValue(Context context, String metaKey) {
		return DHMetaDataUtils.getString(context, metaKey);
	}

	public static int getCPUCoreNum() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static String getCpuName() {
		String value = readProcLine("/proc/cpuinfo", "Hardware");
		if (value.isEmpty()) {
			value = readProcLine("/proc/cpuinfo", "model name");
		}
		return value;
	}

	// 总内存(M)
	public static String getSTotalMemory() {
		String value = readProcLine("/proc/meminfo", "MemTotal").replaceAll("\\D", "");
		return value.isEmpty() ? "" : String.valueOf(Long.parseLong(value) / 1024);
	}

	private static String readProcLine(String file, String key) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(key) && line.contains(":")) {
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
		} catch (IOException e) {
			DHLogger.d("read " + file + " " + e.toString());
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		return "";
	}
}
