/*
 * Declares the calls a platform plugin must answer, on top of the IDHPluginSub contract it
 * extends. These cover login and logout, payment, the user center, the floating widget, product
 * queries, real-name checks and account linking.
 */
package com.dh.plugin.base.platform;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.IDHPluginSub;

import java.util.ArrayList;

public interface IDHPlatform
    extends IDHPluginSub
{
    void login(Activity activity, IDHSDKCallback callback);
    
    /**
     * Overload of login that names a channel; the other login overload takes no channel name.
     */
    void login(Activity activity, String channelName, IDHSDKCallback callback);
    
    void openLogin(Activity activity, IDHSDKCallback callback);
    
    void pay(Activity activity, String payInfo, IDHSDKCallback callback);
    
    void logout(Activity activity, IDHSDKCallback callback);
    
    void openUserCenter(Activity activity);
    
    void setGameUserInfo(Activity activity, String type, String gameUserInfo);
    
    void showFloat(Activity activity);
    
    void hideFloat(Activity activity);
    
    void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback);
    
    void realNameAuth(Activity activity, IDHSDKCallback callback);
    
    /**
     * Channel-named form of link; a second overload below links without a channel name.
     */
    void link(Activity activity, String channelName, IDHSDKCallback callback);
    
    void queryLinkedInfo(Activity activity, IDHSDKCallback callback);
    
    /**
     * Unlike the other operations, this one answers synchronously with a boolean instead of
     * through a callback.
     */
    boolean clearLogin(Activity activity);
    
    void link(Activity activity, IDHSDKCallback callback);
    
    /**
     * Takes a method name and a parameter string but no Activity, so the call itself carries no
     * screen context.
     */
    void reservatMethod(String methodName, String param, IDHSDKCallback callback);
    
    void checkRealName(Activity activity, IDHSDKCallback callback);
}
