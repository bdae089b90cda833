/*
 * Gives each share, like, invite and rate operation an empty default so a share plugin overrides
 * only what its channel supports. None of these defaults calls its callback or reads its data map.
 */
package com.dh.plugin.base.share;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.common.BasePlugin;

import java.util.HashMap;
import java.util.IdentityHashMap;

public abstract class DHBaseShare extends BasePlugin implements IDHShare
{
    @Override
    public void shareLinks(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {}
    
    @Override
    public void sharePhoto(Activity activity, HashMap<String, Object> data, IDHSDKCallback callback) {}
    
    @Override
    public void shareVideo(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {}
    
    /**
     * Takes an IdentityHashMap, which compares keys by reference, so two equal key strings held in
     * different String objects stay as separate entries.
     */
    @Override
    public void shareMultiMedia(Activity activity, IdentityHashMap<String, String> data, IDHSDKCallback callback) {}
    
    @Override
    public void like(Object view, String objectId, int objectType, IDHSDKCallback callback) {}
    
    @Override
    public void gameInvite(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {}
    
    @Override
    public void rate(Activity activity, HashMap<String, String> map) {}
    
    @Override
    public void gameInviteBestowal(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {}
}
