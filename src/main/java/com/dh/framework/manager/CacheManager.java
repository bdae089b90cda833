/*
 * Stores string key-value pairs in the app's shared preferences through DHSPUtils and reads them
 * back, letting values in the framework configuration's DATA Bundle override stored ones.
 * Observers registered here are handed straight to InitManager, which decides from their initType
 * whether to run them now. Both put and getString take their Context from DHFramework, so that
 * context must be set before they are used.
 */
package com.dh.framework.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHSPUtils;
import com.dh.logsdk.log.Log;

import java.util.Map;

/**
 * Application缓存管理
 */
public final class CacheManager {


    /**
     *  初始化时使用--注册缓存观察者
     *
     * @param observer -- 缓存观察者
     */
    public static void registerObserver(Observer observer) {
        InitManager.registerObserver(observer);
    }



    /**
     *  保存本地数据
     *
     * @param key -- key
     * @param value -- value
     */
    public static void put(String key, String value) {
        // Without a context the write is silently dropped and no error is raised.
        if(DHFramework.getInstance().getContext() != null)
            DHSPUtils.getInstance(DHFramework.getInstance().getContext()).setString(key, value);
    }

    /**
     *  获取本地保存的数据，配置中的同名数据优先
     * @param key -- key
     * @return value
     */
    public static String getString(String key) {
        // Stays "" when the key is empty or found in neither source, so callers compare against ""
        // rather than null.
        String svalue = "";

        if (!TextUtils.isEmpty(key)) {
            Map<String, ?> spMap = DHSPUtils.getInstance(DHFramework.getInstance().getContext()).getSharedPreferences().getAll();
            if (spMap != null) {
                if (spMap.containsKey(key)) {
                    Object val = spMap.get(key);
                    if (val != null) {
                        svalue = String.valueOf(val);
                    }
                }
            }
            // Read second so it wins: if preferences hold "1111" and DATA holds "9999" for the
            // same key, "9999" is returned. A key present with a null value keeps the earlier
            // result.
            Bundle bundle = DHFramework.getInstance().getConf(DHFramework.getInstance().getContext()).DATA;
            if (bundle != null) {
                if (bundle.containsKey(key)) {
                    Object val = bundle.get(key);
                    if (val != null) {
                        svalue = String.valueOf(val);
                    }
                }
            }
            Log.d(key, svalue);
        }
        return svalue;
    }

    /**
     *  缓存的观察者，注册时按其初始化类型进行初始化
     *
     */
    public interface Observer {
        /**
         * 初始化观察者
         * @param act -- 应用上下文
         */
        void init(Context act);

        /**
         * 设置观察者的初始化类型
         * @return 观察者初始化的类型
         */
        int initType();
    }
}
