package com.dh.framework.utils;

import android.content.Context;

/**
 * 反射调用 Google Play services 取得广告 ID（未集成时抛出异常）
 */
public class Reflection {

	public static String getPlayAdId(Context context) throws Exception {
		Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
		Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
		return (String) info.getClass().getMethod("getId").invoke(info);
	}
}
