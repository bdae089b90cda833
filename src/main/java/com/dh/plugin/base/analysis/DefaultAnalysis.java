package com.dh.plugin.base.analysis;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.PluginFactory;

public class DefaultAnalysis
    extends DHBaseAnalysis
{
    private static DefaultAnalysis instance = new DefaultAnalysis();
    
    private DefaultAnalysis() {}
    
    public static DefaultAnalysis getInstance()
    {
        return instance;
    }
    
    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback)
    {
        PluginFactory.notifyEmptyPlugin(2, 0, 1, "", dhsdkCallback);
    }
    
    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {}
}
