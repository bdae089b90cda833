/*
 * Serves as the fallback push plugin, one instance created at class load. Its init reports through
 * PluginFactory.notifyEmptyPlugin, its exit does nothing, and every push operation keeps the empty
 * defaults of DHBasePush.
 */
package com.dh.plugin.base.push;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.PluginFactory;

public class DefaultPush
    extends DHBasePush
{
    private static DefaultPush instance = new DefaultPush();
    
    private DefaultPush() {}
    
    public static DefaultPush getInstance()
    {
        return instance;
    }
    
    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback)
    {
        PluginFactory.notifyEmptyPlugin(6, 0, 1, "", dhsdkCallback);
    }
    
    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {}
}
