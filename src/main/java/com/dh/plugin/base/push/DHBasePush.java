/*
 * Supplies empty defaults for the push operations so a push plugin overrides only what its channel
 * supports, and none of them calls the callback it receives. DHPush, LogPush and DefaultPush build
 * on this class.
 */
package com.dh.plugin.base.push;

import android.content.Context;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.common.BasePlugin;

import java.util.ArrayList;

public abstract class DHBasePush extends BasePlugin implements IDHPush
{
    @Override
    public void startPush(Context context) {}
    
    @Override
    public void closePush(Context context) {}
    
    @Override
    public void setAlias(Context context, String alias, IDHSDKCallback dhsdkCallback) {}
    
    @Override
    public void delAlias(Context context, String alias) {}
    
    @Override
    public void setTags(Context context, ArrayList<String> tags, IDHSDKCallback dhsdkCallback) {}
    
    @Override
    public void delTags(Context context, ArrayList<String> tags) {}
}
