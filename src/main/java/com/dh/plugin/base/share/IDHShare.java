/*
 * Declares the social operations a share plugin must support, and takes on both the IDHPluginSub
 * and IDHPluginUI contracts.
 */
package com.dh.plugin.base.share;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.IDHPluginSub;
import com.dh.plugin.base.IDHPluginUI;

import java.util.HashMap;
import java.util.IdentityHashMap;

public interface IDHShare
    extends IDHPluginSub, IDHPluginUI
{
    void shareLinks(Activity activity, HashMap<String, String> data, IDHSDKCallback callback);
    
    /**
     * Photo data maps to Object values, unlike the String-valued maps of the other share calls, so
     * its entries need not be strings.
     */
    void sharePhoto(Activity activity, HashMap<String, Object> data, IDHSDKCallback callback);
    
    void shareVideo(Activity activity, HashMap<String, String> data, IDHSDKCallback callback);
    
    void shareMultiMedia(Activity activity, IdentityHashMap<String, String> data, IDHSDKCallback callback);
    
    /**
     * Takes the view as an untyped Object rather than an Activity, with the object type passed as
     * a plain int.
     */
    void like(Object view, String objectId, int objectType, IDHSDKCallback callback);
    
    void gameInvite(Activity activity, HashMap<String, String> data, IDHSDKCallback callback);
    
    void gameInviteBestowal(Activity activity, HashMap<String, String> data, IDHSDKCallback callback);
    
    void rate(Activity activity, HashMap<String, String> map);
}
