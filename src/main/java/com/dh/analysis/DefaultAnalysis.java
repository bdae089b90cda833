/*
 * Base class for analytics channels that makes init, trackEvent and setUid do nothing, so a
 * channel overrides only what it uses. ChannelFactory accepts only instances of this type.
 */
package com.dh.analysis;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.analysis.DHBaseAnalysis;

import java.util.Map;

public abstract class DefaultAnalysis extends DHBaseAnalysis {

    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {

    }

    @Override
    public void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue) {

    }

    @Override
    public void setUid(Activity activity, String uid) {

    }

}
