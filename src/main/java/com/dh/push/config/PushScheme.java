/*
 * Groups push constants: the broadcast intent action strings, two config key names for the app ID
 * and app key, and a push plugin scheme type that adds nothing to its parent.
 */
package com.dh.push.config;

import com.dh.framework.config.DHScheme;
import com.dh.plugin.DHPluginScheme;

public class PushScheme extends DHScheme {
	public PushScheme(){}
	public class PluginPush extends DHPluginScheme.Push {
		
	}
	public class PushIntentActions{
		/**
		 * When a PushMessage's action type is set to one of these, sendPushMessage uses it as the
		 * broadcast action.
		 */
		public static final String ACTION_MESSAGE_RECEIVED		 = "cn.dh.android.intent.MESSAGE_RECEIVED";
		public static final String ACTION_NOTIFICATION_RECEIVED  = "cn.dh.android.intent.NOTIFICATION_RECEIVED";
		public static final String ACTION_NOTIFICATION_OPENED	 = "cn.dh.android.intent.NOTIFICATION_OPENED";
	}
	public class MiPushKeys{
		public static final String APP_ID_NAME = "mipush_appId";
		public static final String APP_KEY_NAME= "mipush_appKey";
	}
}
