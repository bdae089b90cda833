/*
 * Declares the push operations a push channel must support: starting and stopping push, and adding
 * or removing an alias or tags.
 */
package com.dh.plugin.base.push;

import android.content.Context;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.IDHPluginSub;

import java.util.ArrayList;

public interface IDHPush
    extends IDHPluginSub
{
    void startPush(Context context);
    
    void closePush(Context context);
    
    /**
     * Only the set operations take a callback; the matching deletes report nothing back.
     */
    void setAlias(Context context, String alias, IDHSDKCallback callback);
    
    void delAlias(Context context, String alias);
    
    void setTags(Context context, ArrayList<String> tags, IDHSDKCallback callback);
    
    void delTags(Context context, ArrayList<String> tags);
}
