/*
 * encrypt and decrypt share cipher, which reads the key anew on every call. The variable must
 * therefore be present whenever either runs, and every failure surfaces as an
 * IllegalArgumentException.
 */
package org.bi.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配置信息加解密（AES，密钥取自部署环境的环境变量WEBBACE_ENCRYPT_KEY）
 */
public class EncryptByte {

	private static final String KEY_ENV = "WEBBACE_ENCRYPT_KEY";

	public static String encrypt(String text) {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String text) {
		// Surrounding whitespace, such as a trailing line break, is trimmed before Base64
		// decoding.
		return new String(cipher(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
	}

	private static byte[] cipher(int mode, byte[] data) {
		String key = System.getenv(KEY_ENV);
		if (key == null) {
			throw new IllegalArgumentException("加解密失败：未设置环境变量" + KEY_ENV);
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key's UTF-8 bytes are used directly as the AES key, so they must number 16, 24
			// or 32, or init throws.
			cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("加解密失败：" + e.getMessage(), e);
		}
	}
}
