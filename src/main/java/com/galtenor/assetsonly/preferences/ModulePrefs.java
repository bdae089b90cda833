package com.galtenor.assetsonly.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galtenor.assetsonly.preferences.store.PrefEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 模块配置：一个模块一个SharedPreferences文件(文件名即模块名)，多进程可读
 */
class ModulePrefs {
    private final SharedPreferences prefs;

    ModulePrefs(Context context, String moduleName, int version) {
        prefs = context.getSharedPreferences(moduleName,
                Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    void clear() {
        prefs.edit().clear().commit();
    }

    void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    Iterable<PrefEntry> entries() {
        List<PrefEntry> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            list.add(new PrefEntry(entry.getKey(), String.valueOf(entry.getValue())));
        }
        return list;
    }
}
