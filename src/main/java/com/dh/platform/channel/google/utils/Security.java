package com.dh.platform.channel.google.utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import android.text.TextUtils;

import com.dh.logsdk.log.Log;

/**
 * Checks a purchase's signature with the app's Google Play public key (base64, X.509).
 * Without a key the purchase is let through: the DH server verifies it (sdkmemo carries
 * the signature and the signed data).
 */
class Security {

	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(base64PublicKey)) {
			return true;
		}
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.e("Purchase verification failed: missing data.");
			return false;
		}
		try {
			byte[] key = android.util.Base64.decode(base64PublicKey, android.util.Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(android.util.Base64.decode(signature, android.util.Base64.DEFAULT));
		} catch (Exception e) {
			Log.e("Purchase verification failed: " + e);
			return false;
		}
	}
}
