/*
 * Encrypts a string with Triple DES in ECB mode with PKCS5 padding, using a key fixed in the
 * class, and returns single-line Base64. Both the text and the key are taken as UTF-8 bytes.
 */
package com.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加密（DESede/ECB/PKCS5Padding，UTF-8，结果 Base64）
 */
public class Des3Utils {

	private static final String SECRET_KEY = "hsxyCampusDes3Key2024!@#";

	public static String encodeText(String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "DESede"));
		// NO_WRAP omits line breaks. A null plainText throws, and cipher errors propagate to the
		// caller.
		return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
