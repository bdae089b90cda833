/*
 * Acts as the fallback share plugin, one instance built at class load. Its init reports through
 * PluginFactory.notifyEmptyPlugin and its exit does nothing.
 */
package com.dh.plugin.base.share;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.PluginFactory;

import java.util.HashMap;

public class DefaultShare
    extends DHBaseShare
{
    private static DefaultShare instance = new DefaultShare();
    
    private DefaultShare() {}
    
    public static DefaultShare getInstance()
    {
        return instance;
    }
    
    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback)
    {
        PluginFactory.notifyEmptyPlugin(3, 0, 1, "", dhsdkCallback);
    }
    
    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {}
    
    /**
     * Repeats the empty base behaviour, so a game invite bestowal sent to this fallback is dropped
     * without a callback.
     */
    @Override
    public void gameInviteBestowal(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {}
}
