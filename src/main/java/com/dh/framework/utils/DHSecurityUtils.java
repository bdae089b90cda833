package com.dh.framework.utils;

import com.dh.logsdk.log.Log;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * 加密工具：MD5、RSA
 */
public class DHSecurityUtils {

	/**
	 * @return 32 位小写十六进制 MD5
	 */
	public static String getMd5(String str) {
		if (str == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e("getMd5: " + e.toString());
			return "";
		}
	}

	public static class RSAUtils {

		/**
		 * 由模数和指数生成 RSA 公钥
		 */
		public static PublicKey getPublicKey(String modulus, int modulusRadix, String exponent, int exponentRadix) {
			try {
				RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus, modulusRadix),
						new BigInteger(exponent, exponentRadix));
				return KeyFactory.getInstance("RSA").generatePublic(spec);
			} catch (Exception e) {
				Log.e("getPublicKey: " + e.toString());
				return null;
			}
		}

		public static void printPublicKeyInfo(PublicKey publicKey) {
			if (publicKey instanceof RSAPublicKey) {
				RSAPublicKey key = (RSAPublicKey) publicKey;
				Log.d("RSA PublicKey modulus: " + key.getModulus().toString(16)
						+ ", exponent: " + key.getPublicExponent().toString(16));
			}
		}

		/**
		 * RSA/ECB/PKCS1Padding 加密，失败返回 null
		 */
		public static byte[] encryptDataWithPadding(byte[] data, PublicKey publicKey) {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);
				return cipher.doFinal(data);
			} catch (Exception e) {
				Log.e("encryptDataWithPadding: " + e.toString());
				return null;
			}
		}
	}
}
