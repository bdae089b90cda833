/*
 * Stands in for a push channel by only writing a debug log line for each push operation. It keeps
 * no state, ignores its arguments and never calls back, so callers of setAlias or setTags get no
 * result.
 */
package com.dh.push;

import android.content.Context;

import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;
import com.dh.plugin.base.push.DHBasePush;

import java.util.ArrayList;

public class LogPush
    extends DHBasePush
{
    @Override
    public void startPush(Context context)
    {
        Log.d("called startPush");
    }
    
    @Override
    public void closePush(Context context)
    {
        Log.d("called closePush");
    }
    
    @Override
    public void setAlias(Context context, String alias, IDHSDKCallback dhsdkCallback)
    {
        Log.d("called setAlias");
    }
    
    @Override
    public void delAlias(Context context, String alias)
    {
        // The two delete methods log that they are reserved, unlike the other operations.
        Log.d("called delAlias,This is The reserved method");
    }
    
    @Override
    public void setTags(Context context, ArrayList<String> tags, IDHSDKCallback dhsdkCallback)
    {
        Log.d("called setTags");
    }
    
    @Override
    public void delTags(Context context, ArrayList<String> tags)
    {
        Log.d("called delTags,This is The reserved method");
    }
}
