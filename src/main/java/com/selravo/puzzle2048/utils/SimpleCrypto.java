/*
 * Encrypts and decrypts strings with AES-GCM. Both directions build their cipher through one
 * helper, so a given key string always hashes to the same AES key, and decrypt takes its IV from
 * the first bytes that encrypt wrote.
 */
package com.selravo.puzzle2048.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a key derived from the given key by SHA-256. The encrypted text is one line of
 * Base64: the random IV, then the cipher text with its tag. Bad input throws.
 */
public class SimpleCrypto {
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	/**
	 * A 12-byte IV is the usual GCM nonce length, and the 128-bit tag adds 16 bytes to every
	 * cipher text.
	 */
	private static final int IV_LENGTH = 12, TAG_BITS = 128;

	public static String encrypt(String key, String clearText) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV on each call makes two encryptions of the same text differ.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
		byte[] encrypted = cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8));
		// Example: "hi" is 2 bytes, so the cipher text with its tag is 18 bytes, the result is 30
		// bytes and the Base64 text is 40 characters.
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String encrypted) throws Exception {
		byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH));
		// A wrong key or altered data fails the tag check here and throws. Input shorter than the
		// IV makes the length negative, so the call throws.
		byte[] clear = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(clear, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		// SHA-256 always gives 32 bytes, so the cipher is AES-256 whatever the length of the key
		// string.
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(TAG_BITS, iv));
		return cipher;
	}
}
