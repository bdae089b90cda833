/*
 * Gives every platform operation a do-nothing default so a concrete platform plugin only overrides
 * the calls its channel supports. Each void method here ignores its arguments and never invokes
 * the callback, so a caller waiting on a callback gets no answer unless a subclass overrides that
 * method. The singleton DefaultPlatform extends this class and keeps these defaults for everything
 * except init, exit and reservatMethod.
 */
package com.dh.plugin.base.platform;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.plugin.base.common.BasePlugin;

import java.util.ArrayList;

public abstract class DHBasePlatform extends BasePlugin implements IDHPlatform
{
    @Override
    public void login(Activity activity, IDHSDKCallback dhsdkCallback) {}
    
    @Override
    public void login(Activity activity, String channelName, IDHSDKCallback callback) {}
    
    @Override
    public void openLogin(Activity activity, IDHSDKCallback dhsdkCallback) {}
    
    @Override
    public void pay(Activity activity, String payInfo, IDHSDKCallback dhsdkCallback) {}
    
    @Override
    public void logout(Activity activity, IDHSDKCallback dhsdkCallback) {}
    
    @Override
    public void openUserCenter(Activity activity) {}
    
    @Override
    public void setGameUserInfo(Activity activity, String type, String gameUserInfo) {}
    
    @Override
    public void showFloat(Activity activity) {}
    
    @Override
    public void hideFloat(Activity activity) {}
    
    @Override
    public void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback) {}
    
    @Override
    public void realNameAuth(Activity activity, IDHSDKCallback callback) {}
    
    @Override
    public void link(Activity activity, String channelName, IDHSDKCallback callback) {}
    
    @Override
    public void queryLinkedInfo(Activity activity, IDHSDKCallback callback) {}
    
    /**
     * Returns false by default, which is what callers see from any platform that does not override
     * it.
     */
    @Override
    public boolean clearLogin(Activity activity)
    {
        return false;
    }
    
    @Override
    public void link(Activity activity, IDHSDKCallback callback) {}
    
    @Override
    public void reservatMethod(String methodName, String param, IDHSDKCallback callback) {}
    
    @Override
    public void checkRealName(Activity activity, IDHSDKCallback callback) {}
    
    /**
     * Passes straight through to BasePlugin.exec, so platform plugins handle the generic exec path
     * the same way as other plugins unless they override it.
     */
    @Override
    public void exec(Activity activity, String param, IDHUnionSDKCallback callback)
    {
        super.exec(activity, param, callback);
    }
}
