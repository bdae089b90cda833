/*
 * Singleton analytics facade that picks a concrete channel from the dh_analysisName config value
 * and forwards lifecycle and tracking calls to it. Every public method except exit, sdkVersion and
 * pluginVersion first runs checkInit. checkInit rereads the name, validates the config and creates
 * the channel through ChannelFactory on the first successful call. Any call made before the config
 * is initialised is dropped without running. init also starts the dianhun channel, and the
 * Firebase channel when use_firebase is set. trackEvent sends each event to dianhun, Firebase or
 * the configured channel, chosen by its track_platform entry.
 */
package com.dh.analysis;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dh.analysis.factory.ChannelFactory;
import com.dh.analysis.channel.dianhun.DHAnalysis2dianhun;
import com.dh.analysis.channel.firebase.DHAnalysis2firebase;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHTextUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.plugin.base.analysis.DHBaseAnalysis;

import java.util.Map;

public class DHAnalysis extends DHBaseAnalysis {
    /**
     * Overwritten from the config on every checkInit call and then matched against the class name
     * of the created channel.
     */
    private static String analysisName = "";
    private static DHAnalysis instance = new DHAnalysis();

    /**
     * Created once by loadChannel and reused from then on. A later change of analysisName does not
     * replace it; the name check then simply fails.
     */
    private DefaultAnalysis channelAnalysis = null;

    private DHAnalysis() {
    }

    public static DHAnalysis getInstance() {
        return instance;
    }

    /**
     * Returns true only when the config is initialised, the name is non-empty and a matching
     * channel exists. On failure it reports code 1 to the callback, if one is given, with a
     * different message for a bad config and for a channel that could not be loaded.
     */
    private boolean checkInit(Context activity, IDHSDKCallback callback) {
        DHFramework.DHConfig config = DHFramework.getInstance().getConf(activity);
        analysisName = config.DATA.getString("dh_analysisName");
        if (isConfigValid(config, analysisName)) {
            if (loadChannel(analysisName)) return true;
            else {
                if (callback != null) {
                    callback.onDHSDKResult(0, 1, "operation fail");
                }
            }
        } else {
            if (callback != null) {
                callback.onDHSDKResult(0, 1, "init params fail");
            }
        }
        return false;
    }

    private boolean loadChannel(String channel) {
        if (channelAnalysis == null) {
            channelAnalysis = ChannelFactory.createChannel(channel);
        }
        // For the name adjust, the factory returns
        // com.dh.analysis.channel.adjust.DHAnalysis2adjust. That class name contains adjust, so
        // the result is true.
        return channelAnalysis != null && channelAnalysis.getClass().getName().contains(channel);
    }

    private boolean isConfigValid(DHFramework.DHConfig config, String analysisName) {
        return config.isInit() && !DHTextUtils.isEmpty(analysisName);
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
        if (checkInit(activity, dhsdkCallback)) {
            // The dianhun channel is always initialised alongside the configured one, with no
            // callback. Only the configured channel reports back to dhsdkCallback.
            DHAnalysis2dianhun.getInstance().init(activity, null);
            channelAnalysis.init(activity, dhsdkCallback);
            // Any exception from reading the flag or from Firebase init is swallowed, so init
            // still completes.
            try {
                boolean use_firebase = DHFramework.getInstance().getConf(activity).DATA.getBoolean("use_firebase", false);
                if (use_firebase) {
                    DHAnalysis2firebase.getInstance().init(activity, null);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue) {
        if (checkInit(activity, null)) {
            if (eventValue != null) {
                // If track_platform is present it must be a String.
                String type = (String)eventValue.get("track_platform");
                if (!TextUtils.isEmpty(type) && "dianhun".equals(type)) {
                    Log.d("dianhun trackEvent");
                    // The routing key is removed before forwarding, so dianhun does not receive it
                    // as a parameter. The Firebase branch leaves it in the map.
                    eventValue.remove("track_platform");
                    DHAnalysis2dianhun.getInstance().trackEvent(activity, eventName, eventValue);
                } else if (!TextUtils.isEmpty(type) && "firebase".equals(type)) {
                    Log.d("firebase trackEvent");
                    try {
                        DHAnalysis2firebase.getInstance().trackEvent(activity, eventName, eventValue);
                    } catch (Exception e) {
                    }
                } else {
                    Log.d(channelAnalysis.getClass().getSimpleName() + " trackEvent");
                    channelAnalysis.trackEvent(activity, eventName, eventValue);
                }
            } else {
                // A null map is logged and sent to no channel.
                DHLogger.d("000000::SDK_CLIENT_TRACK", "401", DHLogJson.Json().log("eventName " + eventName + "上报失败 , eventValue is null").toJson());
                Log.d("eventValue is null");
            }
        }
    }

    @Override
    public void sendDeepLink(Activity activity) {
        if (checkInit(activity, null)) {
            Log.d("sendDeepLinkData");
            channelAnalysis.sendDeepLink(activity);
        }
    }

    @Override
    public void setUid(Activity activity, String uid) {
        if (checkInit(activity, null)) {
            Log.d("setCustomerUserId : " + uid);
            channelAnalysis.setUid(activity, uid);
        }
    }

    /**
     * Does nothing; no channel is told about exit.
     */
    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
    }

    @Override
    public void onCreate(Activity activity) {
        // onCreate triggers a deep-link send on the channel rather than forwarding a create
        // callback.
        if (checkInit(activity, null)) {
            channelAnalysis.sendDeepLink(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (checkInit(activity, null)) {
            channelAnalysis.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (checkInit(activity, null)) {
            channelAnalysis.onPause(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (checkInit(activity, null)) {
            channelAnalysis.onDestroy(activity);
        }
    }


    @Override
    public String sdkVersion() {
        // Returns "0" until a channel has been loaded.
        return channelAnalysis != null ? channelAnalysis.sdkVersion() : "0";
    }

    @Override
    public float pluginVersion() {
        // Version of this facade plugin, separate from the channel SDK version returned above.
        return 2.45f;
    }
}
