/*
 * Application lifecycle callbacks, each taking the Application explicitly. The delegate, the
 * plugin manager and each loaded plugin implement them, so one call can fan out through all of
 * them.
 */
package com.dh.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface IDHProxyApplication {
    void attachProxyBaseContext(Application app, Context base);

    void onProxyCreate(Application application);

    void onProxyConfigurationChanged(Application application, Configuration newConfig);

    void onProxyLowMemory(Application application);

    void onProxyTrimMemory(Application application, int level);

    void onProxyTerminate(Application application);
}
