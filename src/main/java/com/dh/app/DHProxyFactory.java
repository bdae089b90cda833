/*
 * Static entry point called by the proxy Application's lifecycle overrides. Each method forwards
 * to the ProxyDelegate singleton, and only the attach step does setup first, so
 * attachProxyBaseContext must run before the other callbacks can reach any plugin.
 */
package com.dh.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.dh.framework.utils.DHMetaDataUtils;

/**
 * ProxyFactory类
 */
public class DHProxyFactory {

    /**
     * Installs MultiDex only when the Bundle from DHMetaDataUtils.getMetaData has dh_multidex set
     * to true; Bundle.getBoolean reads a missing key as false. It then binds the delegate through
     * init before forwarding.
     */
    public static void attachProxyBaseContext(Application application, Context base) {
        if (DHMetaDataUtils.getMetaData(base).getBoolean("dh_multidex")) {
            MultiDex.install(base);
            Log.i("DHUnion","install multidex");
        }
        ProxyDelegate.getInstance().init();
        ProxyDelegate.getInstance().attachProxyBaseContext(application, base);
    }

    public static void onProxyCreate(Application application) {
        ProxyDelegate.getInstance().onProxyCreate(application);
    }

    public static void onProxyConfigurationChanged(Application application, Configuration newConfig) {
        ProxyDelegate.getInstance().onProxyConfigurationChanged(application, newConfig);
    }

    public static void onProxyLowMemory(Application application) {
        ProxyDelegate.getInstance().onProxyLowMemory(application);
    }

    public static void onProxyTrimMemory(Application application, int level) {
        ProxyDelegate.getInstance().onProxyTrimMemory(application, level);
    }

    public static void onProxyTerminate(Application application) {
        ProxyDelegate.getInstance().onProxyTerminate(application);
    }
}
