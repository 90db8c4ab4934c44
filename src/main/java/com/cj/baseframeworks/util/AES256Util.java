package com.cj.baseframeworks.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding) with Base64 text. The key is shared with the shop server, and its
 * first 16 bytes are the IV.
 */
public class AES256Util {
	private static final String SECRET_KEY = "oshopping-global-shared-aes-key!";

	public static String AES_Encode(String str) throws Exception {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String AES_Decode(String str) throws Exception {
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(str, Base64.DEFAULT));
		return new String(decrypted, "UTF-8");
	}

	private static Cipher cipher(int mode) throws Exception {
		byte[] key = SECRET_KEY.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
		return cipher;
	}
}
