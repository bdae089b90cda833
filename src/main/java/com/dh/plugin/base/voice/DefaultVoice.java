/*
 * Serves as the fallback voice plugin as a single eager instance. Both init and exit report
 * through PluginFactory.notifyEmptyPlugin, and exit passes the message "exit anyway".
 */
package com.dh.plugin.base.voice;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.PluginFactory;

public class DefaultVoice
    extends DHBaseVoice
{
    private static DefaultVoice instance = new DefaultVoice();
    
    private DefaultVoice() {}
    
    public static DefaultVoice getInstance()
    {
        return instance;
    }
    
    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback)
    {
        PluginFactory.notifyEmptyPlugin(7, 0, 1, "", dhsdkCallback);
    }
    
    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback)
    {
        // Unlike the fallback platform, push and share plugins, whose exit does nothing, this exit
        // still hands the callback to notifyEmptyPlugin.
        PluginFactory.notifyEmptyPlugin(7, 3, 0, "exit anyway", dhsdkCallback);
    }
}
