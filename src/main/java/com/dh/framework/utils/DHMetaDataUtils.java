/*
 * Reads the app's manifest meta-data into one static Bundle and serves typed lookups and in-memory
 * overrides from it. Every getter and putter goes through getMetaData, which fills the shared
 * Bundle on first use and then returns that same instance.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dh.framework.exception.DHException;

/**
 * MetaData配置到AndroidManifest.xml文件中的meta-data数据获取
 */
public final class DHMetaDataUtils {
	/**
	 * Shared cache for all callers; values written by the put methods live only here, not in the
	 * manifest, and shadow the manifest value for later reads.
	 */
	private static Bundle bundle = new Bundle();

	public static Bundle getMetaData(Context ctx) {
		if (bundle.isEmpty()) {
			int tryCount = 0;
			try {
				// Re-reads up to four times while the Bundle stays empty; if the manifest has no
				// meta-data it stays empty and every later call queries the PackageManager again.
				while(bundle.isEmpty() && tryCount < 4) {
					ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
					if (info.metaData != null) {
						bundle.putAll(info.metaData);
					}
					tryCount++;
				}
			} catch (PackageManager.NameNotFoundException e) {
				new DHException(e).log();
			}
			Log.d("DHUnion", "initMetaData: " + bundle.toString());
		}
		return bundle;
	}
	
	public static void putString(Context ctx, String key, String value) {
		Bundle bundle = getMetaData(ctx);
		bundle.putString(key, value);
	}
	
	public static void putFloat(Context ctx, String key, float value) {
		if (getMetaData(ctx) != null) {
			getMetaData(ctx).putFloat(key, value);
		}
	}
	
	public static void putBoolean(Context ctx, String key, boolean value) {
		if (getMetaData(ctx) != null) {
			getMetaData(ctx).putBoolean(key, value);
		}
	}
	
	public static void putInt(Context ctx, String key, int value) {
		if (getMetaData(ctx) != null) {
			getMetaData(ctx).putInt(key, value);
		}
	}

	public static boolean getBoolean(Context ctx, String key) {
		return getBoolean(getMetaData(ctx), key);
	}

	public static boolean getBoolean(Bundle bundle, String key) {
		return !(bundle == null ||
				bundle.containsKey(key) == false) && bundle.getBoolean(key);
	}

	public static String getString(Context ctx, String key) {
		return getString(getMetaData(ctx), key);
	}

	/**
	 * Converts any stored type with toString, so an int 5 comes back as "5"; a missing key gives
	 * an empty string.
	 */
	public static String getString(Bundle bundle, String key) {
		String result = "";

		if (bundle != null) {
			Object object = bundle.get(key);

			if (object != null) {
				result = object.toString();
			}
		}

		return result;
	}

	public static int getInt(Context ctx, String key) {
		return getInt(getMetaData(ctx), key);
	}

	/**
	 * Returns -1 when the bundle is null or lacks the key; Bundle.getInt gives 0 when the key
	 * holds a non-int value.
	 */
	public static int getInt(Bundle bundle, String key){
		return !(bundle == null ||
				bundle.containsKey(key) == false) ? bundle.getInt(key) : -1;
	}
}
