/*
 * Static entry point that returns the single plugin instance, which is taken once from
 * PluginManager when the class loads, and reads cached string values by key through CacheManager.
 */
package com.dh;

import com.dh.framework.manager.CacheManager;
import com.dh.plugin.PluginManager;
import com.dh.plugin.base.IDHPlugin;

public class DHSDKHelper{
    public static final float VERSION = 2.81f;

    private static final IDHPlugin plugin = PluginManager.getInstance();


    public static IDHPlugin getInstance() {
        return plugin;
    }

    public static String query(String key){
        return CacheManager.getString(key);
    }

}
