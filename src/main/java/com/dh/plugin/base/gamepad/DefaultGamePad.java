package com.dh.plugin.base.gamepad;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.PluginFactory;
import com.dh.plugin.base.common.BasePlugin;

public class DefaultGamePad
    extends BasePlugin
    implements IDHGamePad
{
    private static DefaultGamePad instance = new DefaultGamePad();
    
    private DefaultGamePad() {}
    
    public static DefaultGamePad getInstance()
    {
        return instance;
    }
    
    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback)
    {
        PluginFactory.notifyEmptyPlugin(8, 0, 1, "", dhsdkCallback);
    }
    
    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {}
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return false;
    }
    
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event)
    {
        return false;
    }
}
