package com.dh.framework.utils;

import android.util.Base64;

import com.dh.logsdk.log.Log;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密（密钥取前 8 字节，结果 Base64）
 */
public class DHDESUtils {

	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

	public static String encryptDES(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("encryptDES: " + e.toString());
			return null;
		}
	}

	public static String decryptDES(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
			return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			Log.e("decryptDES: " + e.toString());
			return null;
		}
	}

	private static SecretKeySpec keySpec(String key) throws Exception {
		return new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES");
	}
}
