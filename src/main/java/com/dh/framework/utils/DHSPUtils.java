/*
 * Stores and reads simple values in the dh_sdk_setting SharedPreferences file through a lazily
 * created singleton; each setter commits synchronously and returns whether the write succeeded.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *  SharedPreferences存储
 *
 */
public class DHSPUtils {
    private static final String ConfigName = "dh_sdk_setting";
    /**
     * Created on the first getInstance call and kept for the process; the Context from that first
     * call is used for every later lookup, and contexts passed afterwards are ignored.
     */
    private static DHSPUtils appConfig;
    private Context mContext;

    public static DHSPUtils getInstance(Context context) {
        if (appConfig == null) {
            appConfig = new DHSPUtils();
            appConfig.mContext = context;
        }
        return appConfig;
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(ConfigName);
    }

    /**
     * Any file name can be opened here, with the same context and mode as the default file.
     */
    public SharedPreferences getSharedPreferences(String name) {
        // MODE_PRIVATE is 0 and MODE_MULTI_PROCESS is 4, so the sum 4 equals combining the two
        // flags.
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
    }

    public boolean setString(String key, String value) {
        return getSharedPreferences().edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    public boolean setInt(String key, int value) {
        return getSharedPreferences().edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    public boolean setLong(String key, long value) {
        return getSharedPreferences().edit().putLong(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return getSharedPreferences().getLong(key, defValue);
    }

    public boolean setBool(String key, boolean value) {
        return getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    public boolean getBool(String key, boolean defValue) {
        return getSharedPreferences().getBoolean(key, defValue);
    }
}
