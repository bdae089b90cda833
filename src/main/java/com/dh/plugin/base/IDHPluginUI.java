package com.dh.plugin.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface IDHPluginUI
{
    void onCreate(Activity activity);
    
    void onStart(Activity activity);
    
    void onRestart(Activity activity);
    
    void onResume(Activity activity);
    
    void onPause(Activity activity);
    
    void onStop(Activity activity);
    
    void onDestroy(Activity activity);
    
    void onConfigurationChanged(Configuration newConfig);
    
    void onBackPressed(Activity activity);
    
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    
    void onNewIntent(Activity activity, Intent intent);
}
