package com.dh.plugin.base.faq;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.PluginFactory;

public class DefaultFaq
    extends DHBaseFaq
{
    private static DefaultFaq instance = new DefaultFaq();
    
    private DefaultFaq() {}
    
    public static DefaultFaq getInstance()
    {
        return instance;
    }
    
    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback)
    {
        PluginFactory.notifyEmptyPlugin(5, 0, 1, "", dhsdkCallback);
    }
    
    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {}
}
