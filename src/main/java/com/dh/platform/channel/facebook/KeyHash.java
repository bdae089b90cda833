package com.dh.platform.channel.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.dh.logsdk.log.Log;

import java.security.MessageDigest;

/**
 * 测试环境下打印应用签名的 key hash (SHA-1, Base64), 用于在 facebook 后台配置
 */
public class KeyHash {

	public static String getKeyHash(Context context, String packageName) {
		String keyHash = "";
		try {
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			for (Signature signature : signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				keyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
				Log.d("facebook KeyHash: " + keyHash);
			}
		} catch (Exception e) {
			Log.e("facebook KeyHash: " + e.toString());
		}
		return keyHash;
	}
}
