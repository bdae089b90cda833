/*
 * Wraps one SharedPreferences file, dh_sdk_setting, behind a process-wide instance with typed
 * setters and getters. Each setter commits synchronously and returns whether the write succeeded.
 */
package com.dh.log.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的设置类
 *
 */
public class DHSPUtils {

    private static final String ConfigName = "dh_sdk_setting";
    private static DHSPUtils appConfig = null;
    private Context mContext;

    public static DHSPUtils getInstance(Context context) {

        // The first caller's context is kept for the life of the process; contexts passed later
        // are ignored, and this check is not synchronized.
        if (appConfig == null) {
            appConfig = new DHSPUtils();
            appConfig.mContext = context;
        }
        return appConfig;
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(ConfigName);
    }

    public SharedPreferences getSharedPreferences(String name) {
        // Opened on every call with MODE_MULTI_PROCESS, so each read and write goes through the
        // named file rather than through a handle cached in this class.
        return mContext.getSharedPreferences(name,
                Context.MODE_MULTI_PROCESS);
    }

    public boolean setString(String property, String key) {
        // commit blocks until written and its boolean is returned as is; the parameter named key
        // is the stored value.
        return getSharedPreferences().edit()
                .putString(property, key).commit();
    }

    public String getString(String property, String defValue) {
        return getSharedPreferences().getString(property,
                defValue);
    }

    public boolean setInt(String property, int value) {
        return getSharedPreferences().edit()
                .putInt(property, value).commit();
    }

    public int getInt(String property, int defValue) {
        return getSharedPreferences().getInt(property,
                defValue);
    }

    public boolean setLong(String property, long value) {
        return getSharedPreferences().edit()
                .putLong(property, value).commit();
    }

    public long getLong(String property, long defValue) {
        return getSharedPreferences().getLong(property,
                defValue);
    }

    public boolean setBool(String property, boolean value) {
        return getSharedPreferences().edit()
                .putBoolean(property, value).commit();
    }

    public boolean getBool(String property, boolean defValue) {
        return getSharedPreferences().getBoolean(property, defValue);
    }

}
