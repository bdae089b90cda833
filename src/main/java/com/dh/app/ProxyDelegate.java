/*
 * Singleton layer between DHProxyFactory and the plugin manager. init binds the delegate to
 * PluginProxyManager, and each callback forwards to it. Until init runs the delegate is null and
 * every callback is dropped without notice, which is why DHProxyFactory calls init right before
 * the attach step.
 */
package com.dh.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class ProxyDelegate implements IDHProxyApplication{

    private static ProxyDelegate instance = new ProxyDelegate();
    /**
     * Null until init; the null checks turn callbacks made before init into no-ops.
     */
    private IDHProxyApplication delegate;

    private ProxyDelegate() {

    }

    public static ProxyDelegate getInstance() {
        return instance;
    }

    /**
     * Can be called more than once; each call rebinds to the same manager singleton.
     */
    public void init() {
        delegate = PluginProxyManager.getInstance();
    }

    @Override
    public void attachProxyBaseContext(Application app, Context base) {
        if(delegate != null)
            delegate.attachProxyBaseContext(app, base);
    }

    @Override
    public void onProxyCreate(Application application) {
        if(delegate != null)
            delegate.onProxyCreate(application);
    }

    @Override
    public void onProxyConfigurationChanged(Application application, Configuration newConfig) {
        if(delegate != null)
            delegate.onProxyConfigurationChanged(application, newConfig);
    }

    @Override
    public void onProxyLowMemory(Application application) {
        if(delegate != null)
            delegate.onProxyLowMemory(application);
    }

    @Override
    public void onProxyTrimMemory(Application application, int level) {
        if(delegate != null)
            delegate.onProxyTrimMemory(application, level);
    }

    @Override
    public void onProxyTerminate(Application application) {
        if(delegate != null)
            delegate.onProxyTerminate(application);
    }
}
