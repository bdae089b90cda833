package com.dh.plugin.base.analysis;

import android.app.Activity;

import com.dh.plugin.base.common.BasePlugin;

import java.util.Map;

public abstract class DHBaseAnalysis extends BasePlugin implements IDHAnalysis
{
    @Override
    public void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue) {}
    
    @Override
    public void sendDeepLink(Activity activity) {}
    
    @Override
    public void setUid(Activity activity, String uid) {}
}
