/*
 * Starts Adjust when the adjust channel runs behind a proxy. onProxyCreate initialises this object
 * as an Application and builds the Adjust config from the framework config: dh_eng chooses the
 * sandbox environment and dh_log turns on verbose logging. The proxy hooks for configuration
 * changes, low memory, trim and terminate do nothing.
 */
package com.dh.analysis.channel.adjust;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.dh.app.IDHProxyApplication;
import com.dh.framework.DHFramework;

public class OldApplication extends android.app.Application implements IDHProxyApplication{

    @Override
    public void attachProxyBaseContext(android.app.Application app, Context base) {
        // Attaches the host's base context to this object. getApplicationContext in onProxyCreate
        // depends on it, so this must run first.
        super.attachBaseContext(base);
        Log.d("AdjustApplication", "attachBaseContext");
    }

    @Override
    public void onProxyCreate(android.app.Application app) {
        super.onCreate();
        Log.d("AdjustApplication", "onCreate");
        DHFramework.DHConfig config = DHFramework.getInstance().getConf(getApplicationContext());
        Bundle data = config.DATA;
        String appToken = data.getString("adjust_appToken");
        boolean isEng = data.getBoolean("dh_eng");
        boolean isLog = data.getBoolean("dh_log");
        String environment;
        if (isEng) {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        } else {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }
        AdjustConfig config2 = new AdjustConfig(this, appToken, environment);
        config2.setLogLevel(isLog ? LogLevel.VERBOSE : LogLevel.SUPRESS);
        // Background sending and reading the device identifier match the settings in
        // Application.onCreate.
        config2.setSendInBackground(true);
        config2.setReadMobileEquipmentIdentity(true);//Enable send device id(IMEI)

        Adjust.onCreate(config2);
    }

    @Override
    public void onProxyConfigurationChanged(android.app.Application app, Configuration newConfig) {

    }

    @Override
    public void onProxyLowMemory(android.app.Application app) {

    }

    @Override
    public void onProxyTrimMemory(android.app.Application app, int level) {

    }

    @Override
    public void onProxyTerminate(android.app.Application app) {

    }

}
