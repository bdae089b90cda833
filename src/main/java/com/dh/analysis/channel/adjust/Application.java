/*
 * Application class for the adjust channel that starts the Adjust SDK and keeps it informed when
 * activities resume and pause. When hosted as a proxy, each onProxy* call is passed to an
 * OldApplication instance, and onProxyCreate also registers lifecycle callbacks on the host app.
 * When run as the real Application, onCreate builds the Adjust configuration itself from the
 * framework config. In that mode adjust_sandbox selects the sandbox environment with verbose
 * logging; otherwise it uses production with logging suppressed.
 */
package com.dh.analysis.channel.adjust;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.dh.app.IDHProxyApplication;
import com.dh.framework.DHFramework;
import com.dh.framework.app.DHApplication;
import com.dh.framework.utils.DHUIHelper;

/**
 * 在adjust中的用法.
 * Adjust开始会话.
 */
public class Application extends DHApplication implements IDHProxyApplication {

    // com.dh.app.PluginProxyManager 按 dh_analysisName 加载本类, 代理入口交给 OldApplication
    private final OldApplication proxy = new OldApplication();

    @Override
    public void attachProxyBaseContext(android.app.Application app, Context base) {
        proxy.attachProxyBaseContext(app, base);
    }

    @Override
    public void onProxyCreate(android.app.Application app) {
        proxy.onProxyCreate(app);
        // Registered on the host app so that Adjust.onResume and Adjust.onPause fire for its
        // activities. OldApplication.onProxyCreate does not register these callbacks itself.
        app.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    @Override
    public void onProxyConfigurationChanged(android.app.Application app, Configuration newConfig) {
        proxy.onProxyConfigurationChanged(app, newConfig);
    }

    @Override
    public void onProxyLowMemory(android.app.Application app) {
        proxy.onProxyLowMemory(app);
    }

    @Override
    public void onProxyTrimMemory(android.app.Application app, int level) {
        proxy.onProxyTrimMemory(app, level);
    }

    @Override
    public void onProxyTerminate(android.app.Application app) {
        proxy.onProxyTerminate(app);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DHFramework.DHConfig config = DHFramework.getInstance().getConf(getApplicationContext());
        Bundle data = config.DATA;
        String appToken = data.getString("adjust_appToken");
        boolean adjust_sandbox = data.getBoolean("adjust_sandbox", false);
        boolean dh_log = data.getBoolean("dh_log");
        String environment;
        // adjust_sandbox defaults to false, so a missing key means production.
        if (adjust_sandbox) {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        } else {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }
        AdjustConfig config2 = new AdjustConfig(this, appToken, environment);
        // The log level follows the sandbox flag here, whereas OldApplication takes it from
        // dh_log.
        config2.setLogLevel(adjust_sandbox ? LogLevel.VERBOSE : LogLevel.SUPRESS);
        Log.d("dh:analysis", "adjust LogLevel:" + (adjust_sandbox ? LogLevel.VERBOSE : LogLevel.SUPRESS));
        Log.d("dh:analysis", "adjust environment:" + environment);
        // Events are still sent while the app is in the background.
        config2.setSendInBackground(true);

        config2.setReadMobileEquipmentIdentity(true);

        // 在实例化一个AdjustConfig实例后, 将adjust session跟踪和其他操作集成到adjust中
        Adjust.onCreate(config2);
        if (adjust_sandbox){
            // Shows a toast only in sandbox mode, so a sandbox build can be spotted on the device.
            DHUIHelper.ShowToast(this, "当前Adjust使用沙盒环境");
        }

        Log.d("dh:analysis", "com.dh.analysis.channel.adjust.Application.onCreate()");
        //App Activities need to keep Adjust SDK informed about their current state
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Forwards only resume and pause to Adjust and ignores every other lifecycle event. It is
     * static, so it holds no reference to the application.
     */
    private static final class AdjustLifecycleCallbacks implements android.app.Application.ActivityLifecycleCallbacks {
        public void onActivityResumed(android.app.Activity activity) {
            Adjust.onResume();
        }

        public void onActivityPaused(android.app.Activity activity) {
            Adjust.onPause();
        }

        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override public void onActivityDestroyed(Activity activity) {}
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override public void onActivityStarted(Activity activity) {}
    }
}
