package com.dh.plugin.base.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.plugin.base.IDHPluginSub;

/**
 * 插件基类：各方法的默认实现，子类按需覆盖
 */
public abstract class BasePlugin
    implements IDHPluginSub
{
    /** 未覆盖初始化的插件直接报告初始化成功，以便 PluginManager 收齐结果 */
    @Override
    public void init(Activity activity, IDHSDKCallback callback)
    {
        if (callback != null) {
            callback.onDHSDKResult(0, 0, getClass().getSimpleName() + " init ok");
        }
    }
    
    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {}
    
    @Override
    public void initApplication(Application application) {}
    
    @Override
    public String sdkVersion()
    {
        return "";
    }
    
    @Override
    public float pluginVersion()
    {
        return 0;
    }
    
    @Override
    public void exec(Activity activity, String param, IDHUnionSDKCallback callback) {}
    
    public Activity getActivity()
    {
        return null;
    }
    
    public IDHSDKCallback getDHSDKCallback()
    {
        return null;
    }
    
    @Override
    public void onCreate(Activity activity) {}
    
    @Override
    public void onStart(Activity activity) {}
    
    @Override
    public void onRestart(Activity activity) {}
    
    @Override
    public void onResume(Activity activity) {}
    
    @Override
    public void onPause(Activity activity) {}
    
    @Override
    public void onStop(Activity activity) {}
    
    @Override
    public void onDestroy(Activity activity) {}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {}
    
    @Override
    public void onBackPressed(Activity activity) {}
    
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
    
    @Override
    public void onNewIntent(Activity activity, Intent intent) {}
}
