/*
 * Push channel backed by Firebase Cloud Messaging. It is held as one eagerly created instance, so
 * every call reads and writes the same stored context and callback. init turns on automatic
 * messaging initialisation and asks for the instance ID asynchronously, logging either the token
 * or the error. It then reports success to the callback without waiting for that request. The tag,
 * alias, start and close methods only record the latest context and callback, and setTags alone
 * answers its callback.
 */
package com.dh.push.channel.firebase;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.push.LogPush;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

/**
 * Implementation of push api by firebase
 */

public class DHPush2firebase extends LogPush {
	/**
	 * With a private constructor and a static instance, whatever context or callback the last call
	 * stored is what later calls see.
	 */
	private DHPush2firebase(){}
	private static DHPush2firebase instance = new DHPush2firebase();
	public static DHPush2firebase getInstance(){return instance;}
	private Context mContext;
	private IDHSDKCallback mDhsdkCallback;
	
	@Override
	public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
		
		Log.d("firebase message init");		

		// Keeps the application context rather than the activity, so the stored reference does not
		// hold on to the activity.
		mContext = activity.getApplicationContext();
		mDhsdkCallback = dhsdkCallback;
		
		DHFramework.getInstance().getConf(activity).DATA.getBoolean("dh_eng");
		
		FirebaseMessaging.getInstance().setAutoInitEnabled(true);
		
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						// On failure the token is neither logged nor passed on, and the caller is
						// not told, because init has already replied.
						if (!task.isSuccessful()) {
							Log.e("getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						String token = task.getResult().getToken();

						Log.d("FirebaseMessaging token : "+token);
					}
				});
		
		// Runs right after the listener is registered, so the caller sees success before the
		// instance ID task finishes, even if it later fails.
		mDhsdkCallback.onDHSDKResult(0,0,"back init ok");
	}

	@Override
	public void startPush(Context context) {
		Log.d("信鸽无此方法");
		mContext = context;
	}

	@Override
	public void closePush(Context context) {
		Log.d("信鸽无此方法");
		mContext = context;
	}

	@Override
	public void setTags(Context context, ArrayList<String> tags,IDHSDKCallback dhsdkCallback) {
		mDhsdkCallback = dhsdkCallback;
		mContext = context;
		// Replies with 7 as the first argument while the tags list is never read.
		mDhsdkCallback.onDHSDKResult(7, 0, "Set tags success");
	}

	@Override
	public void delTags(Context context, ArrayList<String> tags) {
		mContext = context;
	}

	@Override
	public void setAlias(Context context, String alias, IDHSDKCallback dhsdkCallback) {
		mDhsdkCallback = dhsdkCallback;
		mContext = context;
	}

	@Override
	public void delAlias(Context context, String alias) {
		mContext = context;
	}
}
