package com.dh.plugin.base.ad;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.PluginFactory;
import com.dh.plugin.base.common.BasePlugin;

public class DefaultAd
    extends BasePlugin
    implements IDHAd
{
    private static DefaultAd instance = new DefaultAd();
    
    private DefaultAd() {}
    
    public static DefaultAd getInstance()
    {
        return instance;
    }
    
    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback)
    {
        PluginFactory.notifyEmptyPlugin(4, 0, 1, "", dhsdkCallback);
    }
    
    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {}
}
