package com.dh.plugin.base;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.ad.IDHAd;
import com.dh.plugin.base.analysis.IDHAnalysis;
import com.dh.plugin.base.faq.IDHFaq;
import com.dh.plugin.base.gamepad.IDHGamePad;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dh.plugin.base.push.IDHPush;
import com.dh.plugin.base.share.IDHShare;
import com.dh.plugin.base.voice.IDHVoice;

/**
 * SDK 对外接口：初始化、退出、生命周期转发及各功能插件
 */
public interface IDHPlugin
    extends IDHPluginUI
{
    void init(Activity activity, IDHSDKCallback callback);
    
    void exit(Activity activity, IDHSDKCallback callback);
    
    void initApplication(Application application);
    
    IDHSDKCallback getDHSDKCallback();
    
    Activity getActivity();
    
    boolean dispatchKeyEvent(KeyEvent event);
    
    boolean dispatchGenericMotionEvent(MotionEvent event);
    
    IDHPlatform getPlatform();
    
    IDHAnalysis getAnalysis();
    
    IDHShare getShare();
    
    IDHAd getAd();
    
    IDHFaq getFaq();
    
    IDHPush getPush();
    
    IDHVoice getVoice();
    
    IDHGamePad getGamePad();
}
