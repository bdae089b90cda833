package com.galtenor.assetsonly.main.bwbx;

import android.content.Context;

/** Test stand-in for the downloaded module jar's BwbxUtil, which LebianSdk.downloadFullRes hands on to. */
public class BwbxUtil {
	public static Context fullResRequested;

	static void downloadFullRes(Context context) {
		fullResRequested = context;
	}
}
