/*
 * Acts as the fallback platform plugin, a single eagerly created instance. Its init reports
 * through PluginFactory.notifyEmptyPlugin, while exit and reservatMethod do nothing and leave the
 * callback uncalled.
 */
package com.dh.plugin.base.platform;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.PluginFactory;

public class DefaultPlatform
    extends DHBasePlatform
{
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static DefaultPlatform instance = new DefaultPlatform();
    
    private DefaultPlatform() {}
    
    public static DefaultPlatform getInstance()
    {
        return instance;
    }
    
    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback)
    {
        PluginFactory.notifyEmptyPlugin(1, 0, 1, "", dhsdkCallback);
    }
    
    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {}
    
    @Override
    public void reservatMethod(String methodName, String param, IDHSDKCallback callback) {}
}
