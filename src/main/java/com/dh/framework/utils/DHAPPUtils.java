/*
 * Derives region flags from the cached server ID and from meta-data, and starts device-ID loading.
 */
package com.dh.framework.utils;

import android.app.Activity;
import android.content.Context;

import com.dh.framework.manager.CacheManager;

public class DHAPPUtils {

    public static boolean isOversea(Context act) {
        String mode = CacheManager.getString("dh_serverId");
        // "9999" matches Country.OVERSEA; any other value, including "" when unset, counts as not
        // overseas.
        if ("9999".equals(mode)) {
            // 海外
            return true;
        }
        return false;
    }

    public static boolean isChina(Context act) {
        String mode = CacheManager.getString("dh_serverId");
        // The exact complement of isOversea, so an unset server ID is treated as China.
        if ("9999".equals(mode)) {
            // 海外
            return false;
        }
        return true;
    }

    /**
     * 根据meta-data中的dh_mode判断是否为GLOBAL
     */
    public static boolean isGlobal(Activity act) {

        int mode = DHMetaDataUtils.getInt(act, "dh_mode");
        // 2 equals Country.GLOBAL.
        if (2 == mode) {
            return true;
        }
        return false;
    }

    public static void init(Context act) {
        DHDeviceUtils.loadDeviceId(act);
    }

    public class Country {
        // 中国国内的服务器
        public static final int CHINA = 1111;
        // 海外服务器
        public static final int OVERSEA = 9999;
        // 比CHINA--OVERSEA具体些，中国国内和海外都有服务器
        public static final int GLOBAL = 2;
    }
}
