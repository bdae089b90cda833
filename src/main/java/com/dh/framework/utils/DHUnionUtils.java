/*
 * Loads the channel implementation singleton through DHHookUtils, building its class name from the
 * channel; an empty channel falls back to "test".
 */
package com.dh.framework.utils;

import android.util.Log;

/**
 * 平台工具类
 */
public class DHUnionUtils {
	/**
	 * 获取渠道实现对象
	 */
	public static Object getPlatformUnionImpl(String channel) 
	{
		Object IDHPlatformUnion = null;
		// 如果有渠道则使用渠道的，如果还没有则默认使用测试渠道
		if (channel.equals("")) 
		{
			// 不存在渠道的情况下使用测试渠道
			channel = "test";
			Log.d("DH_", "母包默认使用测试渠道");
		}
		// For example, channel "test" yields com.dh.platform.channel.test.DHPlatform2test.
		String className = "DHPlatform2" + channel;
		IDHPlatformUnion = DHHookUtils.getClassSingleton("com.dh.platform.channel." + channel + "." + className);

		return IDHPlatformUnion;
	}
}
