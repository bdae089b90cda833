/*
 * Fronts the configured push channel. Every operation first calls prepareChannel, which reads
 * dh_pushName from DHFramework's config, checks it and loads the channel plugin from
 * PushDispatcher, then forwards the call to that plugin. The plugin is fetched once and cached in
 * pushPlugin, while pushName is reread on each call. Failures reach the caller's callback with
 * result 1, but startPush, closePush, delAlias and delTags pass no callback, so their failures are
 * silent.
 */
package com.dh.push;

import android.app.Activity;
import android.content.Context;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHTextUtils;
import com.dh.plugin.base.push.DHBasePush;
import com.dh.plugin.base.push.IDHPush;
import com.dh.push.dispatch.PushDispatcher;

import java.util.ArrayList;

public class DHPush
    extends DHBasePush
{
    private static DHPush instance = new DHPush();
    private static String pushName = "";
    private IDHPush pushPlugin = null;
    
    private DHPush() {}
    
    public static DHPush getInstance()
    {
        return instance;
    }
    
    /**
     * Returns true only when the config is initialised, the channel name is non-empty and the
     * loaded plugin matches that name. For example, a setAlias call with an uninitialised config
     * gets the callback result (0, 1, "init params fail") and is not forwarded.
     */
    private boolean prepareChannel(Context activity, int requestCode, IDHSDKCallback callback)
    {
        boolean prepared = false;
        DHFramework.DHConfig conf = DHFramework.getInstance().getConf(activity);
        pushName = conf.DATA.getString("dh_pushName");
        if (!isConfigValid(conf, pushName))
        {
            if (callback != null) {
                callback.onDHSDKResult(requestCode, 1, "init params fail");
            }
        }
        else if (!loadChannel(pushName))
        {
            if (callback != null) {
                callback.onDHSDKResult(requestCode, 1, "operation fail");
            }
        }
        else
        {
            prepared = true;
        }
        return prepared;
    }
    
    private boolean loadChannel(String pushName)
    {
        // A plugin already cached is kept even if dh_pushName later names another channel; the
        // name check below then fails on every call.
        if (pushPlugin == null) {
            pushPlugin = PushDispatcher.getChannelPush(pushName);
        }
        // Only accept a plugin whose class name matches the configured channel
        return (pushPlugin != null) && (pushPlugin.getClass().getName().contains(pushName));
    }
    
    private boolean isConfigValid(DHFramework.DHConfig conf, String pushName)
    {
        // Both checks must pass, so an empty pushName alone is enough to refuse the call.
        return (conf.isInit()) && (!DHTextUtils.isEmpty(pushName));
    }
    
    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback)
    {
        // Uses request code 0, as do all the forwarding methods here.
        if (prepareChannel(activity, 0, dhsdkCallback)) {
            pushPlugin.init(activity, dhsdkCallback);
        }
    }
    
    @Override
    public void startPush(Context context)
    {
        if (prepareChannel(context, 0, null)) {
            pushPlugin.startPush(context);
        }
    }
    
    @Override
    public void closePush(Context context)
    {
        if (prepareChannel(context, 0, null)) {
            pushPlugin.closePush(context);
        }
    }
    
    @Override
    public void setAlias(Context context, String alias, IDHSDKCallback dhsdkCallback)
    {
        if (prepareChannel(context, 0, dhsdkCallback)) {
            pushPlugin.setAlias(context, alias, dhsdkCallback);
        }
    }
    
    @Override
    public void delAlias(Context context, String alias)
    {
        if (prepareChannel(context, 0, null)) {
            pushPlugin.delAlias(context, alias);
        }
    }
    
    @Override
    public void setTags(Context context, ArrayList<String> tags, IDHSDKCallback dhsdkCallback)
    {
        if (prepareChannel(context, 0, dhsdkCallback)) {
            pushPlugin.setTags(context, tags, dhsdkCallback);
        }
    }
    
    @Override
    public void delTags(Context context, ArrayList<String> tags)
    {
        if (prepareChannel(context, 0, null)) {
            pushPlugin.delTags(context, tags);
        }
    }
    
    /**
     * Reports 1.0 as the version of this front plugin itself.
     */
    @Override
    public float pluginVersion()
    {
        return 1.0F;
    }
}
