package com.galtenor.assetsonly;

import android.content.Context;

/**
 * 乐变SDK入口: the calls TelvaToSDKDianHun makes. Interim, until branch lebian's LebianSdk (issue 13), which
 * starts the module manager and asks the update server: on merge, lebian's version replaces this one.
 */
public class LebianSdk {

	public static void twiceLoad(Context context) {
	}

	/** -2: the SDK is not ready. */
	public static void queryUpdate(Context context, IQueryUpdateCallback callback, String extra) {
		callback.onUpdateResult(-2);
	}

	public static void downloadFullRes(Context context) {
	}
}
