/*
 * Sends events to Firebase Analytics. init obtains the FirebaseAnalytics instance for the activity
 * and reports success, and trackEvent copies each map entry into a Bundle as a string before
 * logging it.
 */
package com.dh.analysis.channel.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.dh.analysis.DHAnalysisBase;
import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class DHAnalysis2firebase extends DHAnalysisBase {
    private static DHAnalysis2firebase instance = new DHAnalysis2firebase();
    private FirebaseAnalytics analytics;
    private Activity mActivity;

    private DHAnalysis2firebase() {}

    public static DHAnalysis2firebase getInstance() {
        return instance;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        analytics = FirebaseAnalytics.getInstance(activity);
        if (callback!=null) {
            callback.onDHSDKResult(0, 0, "operation ok");
        }
    }

    @Override
    public void trackEvent(Activity activity, String eventName, Map<String, Object> map) {
        // Requires init to have run first, since analytics is only set there; every value goes
        // through String.valueOf, so a null value becomes the text "null".
        Bundle bundle = new Bundle();
        for (String key:map.keySet()) {
            Log.d("add : {"+key+":"+map.get(key)+"}");
            bundle.putString(key, String.valueOf(map.get(key)));
        }

        analytics.logEvent(eventName, bundle);
    }
}
