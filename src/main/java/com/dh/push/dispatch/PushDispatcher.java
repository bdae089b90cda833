/*
 * Finds a push channel implementation by name and broadcasts push messages inside the app.
 * getChannelPush builds a class name from the channel name and returns that class's singleton when
 * it is a LogPush, otherwise null. sendPushMessage turns a PushMessage into a package-scoped
 * broadcast.
 */
package com.dh.push.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dh.framework.utils.DHHookUtils;
import com.dh.push.LogPush;
import com.dh.push.message.PushMessage;

public class PushDispatcher {
	public static LogPush getChannelPush(String pushsdk){
		final String classPrefix = "DHPush2";
		String classname = classPrefix+pushsdk;
		// For example, pushsdk "firebase" gives com.dh.push.channel.firebase.DHPush2firebase, so
		// the name must match both the package segment and the class suffix exactly, case
		// included.
		String classnamexx = "com.dh.push.channel."+pushsdk+"."+classname;
		Object pushObj = DHHookUtils.getClassSingleton(classnamexx);
		LogPush push = null;
        // A null or non-LogPush lookup result leaves push null, so callers must check the return
        // value.
        if (pushObj instanceof LogPush) {
       	 push = (LogPush) pushObj;
        }
        
		return push;
	}
	//send broadcast
	public static void sendPushMessage(Context context,PushMessage pushMessage){
		Intent i = new Intent();
		i.setAction(pushMessage.getActionType());
		// Android matches a receiver only if its filter lists every category of the intent, so
		// receivers must declare the app package name as a category.
		i.addCategory(context.getPackageName());
		
		Bundle b1 = new Bundle();
		b1.putString("messageid",pushMessage.getMessageId());
		b1.putString("title",pushMessage.getTitle());
		b1.putString("content",pushMessage.getContent());
		b1.putString("description",pushMessage.getDescription());
		
		i.putExtras(b1);
		context.sendBroadcast(i);
	}
}
