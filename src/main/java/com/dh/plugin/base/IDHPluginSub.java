package com.dh.plugin.base;

import android.app.Activity;
import android.app.Application;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;

public interface IDHPluginSub
    extends IDHPluginUI
{
    void init(Activity activity, IDHSDKCallback callback);
    
    void exit(Activity activity, IDHSDKCallback callback);
    
    void initApplication(Application application);
    
    String sdkVersion();
    
    float pluginVersion();
    
    void exec(Activity activity, String param, IDHUnionSDKCallback callback);
}
