/*
 * Loads plugin Application objects named in metadata and fans the Application lifecycle callbacks
 * out to them. On attachProxyBaseContext it rebuilds its plugin list: for each plugin kind it
 * reads a channel name from the metadata Bundle and builds a class name from kind and channel. It
 * keeps the instance only if it implements IDHProxyApplication. Every later callback loops over
 * that list in load order, and onProxyTerminate empties it. The list lives on one eagerly created
 * instance, so attach must come first or the other callbacks reach no plugins.
 */
package com.dh.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHUIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 插件初始化类
 */
public class PluginProxyManager implements IDHProxyApplication {

    /**
     * Created at class load; the private constructor keeps this the only instance.
     */
    private static PluginProxyManager instance = new PluginProxyManager();
    /**
     * loadPlugins fills this in index order (platform, analysis, share, ad, faq, push, voice), and
     * that order is the order every callback loop dispatches in.
     */
    private ArrayList<IDHProxyApplication> pluginApps = new ArrayList<>();

    private PluginProxyManager() {

    }

    public static PluginProxyManager getInstance() {
        return instance;
    }

    /**
     * Returns null when the object from DHHookUtils does not implement IDHProxyApplication,
     * including when it is null. For example, plugin "platform" with channel "x" gives
     * com.dh.platform.channel.x.Application.
     */
    private static IDHProxyApplication createProxyApplication(String plugin, String channel) {
        // com.dh.<plugin>.channel.<channel>.Application
        String application = "com.dh." + plugin + ".channel." + channel + ".Application";
        Object classInstance = DHHookUtils.getClassInstance(application);
        Log.d("DHUnion", "initProxyApplication:" + classInstance);
        IDHProxyApplication proxyApplication = null;
        if (classInstance instanceof IDHProxyApplication) {
            proxyApplication = (IDHProxyApplication) classInstance;
        }
        return proxyApplication;
    }

    private void loadPlugins(Context base) {
        // Clearing first means a repeated attach replaces the list instead of adding the same
        // plugins twice.
        pluginApps.clear();
        Bundle metaData = DHMetaDataUtils.getMetaData(base);
        // getPluginChannelMap maps each index to a plugin kind. An index that matches no case,
        // such as 8, yields an empty map and is skipped.
        for (int i = 1; i <= 8; i++) {
            HashMap<String, String> pluginChannelMap = getPluginChannelMap(metaData, i);
            if (pluginChannelMap.size() <= 0) {
                continue;
            }

            IDHProxyApplication application = null;
            // Each map holds one entry. A null or empty channel skips creation (getString returns
            // null for an absent key), which leaves application null, so nothing is added for that
            // kind.
            for (Map.Entry<String, String> entry : pluginChannelMap.entrySet()) {
                String plugin = entry.getKey();
                String channel = entry.getValue();
                if (TextUtils.isEmpty(plugin) || TextUtils.isEmpty(channel)) {
                    continue;
                }
                application = createProxyApplication(plugin, channel);
            }
            if (application != null) {
                pluginApps.add(application);
            }
        }
    }

    /**
     * Maps indexes 1 to 7 to a single kind-to-channel entry, each read from its own metadata key;
     * the value is null when the key is absent.
     */
    private HashMap<String, String> getPluginChannelMap(Bundle bundle, int i) {
        HashMap<String, String> result = new HashMap<>(1);
        switch (i) {
            case 1:
                // platform
                String platform = bundle.getString("dh_channelName");
                result.put("platform", platform);
                break;
            case 2:
                // analysis
                String analysis = bundle.getString("dh_analysisName");
                result.put("analysis", analysis);
                break;
            case 3:
                // share
                String share = bundle.getString("dh_shareName");
                result.put("share", share);
                break;
            case 4:
                // ad
                String ad = bundle.getString("dh_adName");
                result.put("ad", ad);
                break;
            case 5:
                // faq
                String faq = bundle.getString("dh_faqName");
                result.put("faq", faq);
                break;
            case 6:
                // push
                String push = bundle.getString("dh_pushName");
                result.put("push", push);
                break;
            case 7:
                // voice
                String voice = bundle.getString("dh_voice");
                result.put("voice", voice);
                break;
        }
        return result;
    }

    @Override
    public void attachProxyBaseContext(Application app, Context base) {
        // Plugins are loaded here because the metadata is read from the base context passed to
        // this call.
        loadPlugins(base);

        Log.v("DHUnion", "attachProxyBaseContext");
        for (IDHProxyApplication application : pluginApps) {
            if (application != null) {
                application.attachProxyBaseContext(app, base);
            }
        }
    }

    @Override
    public void onProxyCreate(Application application) {
        Log.v("DHUnion", "onProxyCreate");
        for (IDHProxyApplication app : pluginApps) {
            if (app != null) {
                app.onProxyCreate(application);
            }
        }
        // Runs only after every plugin has handled creation.
        DHUIHelper.setLanguage(application.getApplicationContext());
    }

    @Override
    public void onProxyConfigurationChanged(Application application, Configuration newConfig) {
        Log.v("DHUnion", "onProxyConfigurationChanged");
        for (IDHProxyApplication app : pluginApps) {
            if (app != null) {
                app.onProxyConfigurationChanged(application, newConfig);
            }
        }
        // Repeated on every configuration change, again after the plugins have been notified.
        DHUIHelper.setLanguage(application.getApplicationContext());
    }

    @Override
    public void onProxyLowMemory(Application application) {
        Log.v("DHUnion", "onProxyLowMemory");
        for (IDHProxyApplication app : pluginApps) {
            if (app != null) {
                app.onProxyLowMemory(application);
            }
        }
    }

    @Override
    public void onProxyTrimMemory(Application application, int level) {
        Log.v("DHUnion", "onProxyTrimMemory(" + level + ")");
        for (IDHProxyApplication app : pluginApps) {
            if (app != null) {
                app.onProxyTrimMemory(application, level);
            }
        }
    }

    @Override
    public void onProxyTerminate(Application application) {
        Log.v("DHUnion", "onProxyTerminate");
        for (IDHProxyApplication app : pluginApps) {
            if (app != null) {
                app.onProxyTerminate(application);
            }
        }
        // After terminate the list is empty, so later callbacks reach no plugins until
        // attachProxyBaseContext loads them again.
        pluginApps.clear();
    }
}
