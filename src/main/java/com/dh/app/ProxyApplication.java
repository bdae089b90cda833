/*
 * Base Application that hands each lifecycle event to DHProxyFactory only after the framework
 * parent class has handled it. Plugins therefore see state the parent has already set up.
 */
package com.dh.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

class ProxyApplication extends com.dh.framework.app.DHApplication {
    @Override
    public void attachBaseContext(Context base) {
        // super comes first so this Application has its base context before any plugin receives
        // it.
        super.attachBaseContext(base);
        DHProxyFactory.attachProxyBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DHProxyFactory.onProxyCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHProxyFactory.onProxyConfigurationChanged(this, newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DHProxyFactory.onProxyLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        DHProxyFactory.onProxyTrimMemory(this, level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        DHProxyFactory.onProxyTerminate(this);
    }
}
