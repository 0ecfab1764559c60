/*
 * Encrypts and decrypts bytes with Triple-DES in ECB mode with PKCS5 padding, building the key
 * from the raw key bytes on every call. Both directions must use the same key bytes, and every JCA
 * failure propagates to the caller.
 */
package com.bravitec.app.support.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public abstract class DesCipher {

	private static Key toDesKey(byte[] keybyte) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		// Uses the first 24 key bytes; fewer than 24 throws InvalidKeyException.
		DESedeKeySpec keySpec = new DESedeKeySpec(keybyte);
		return SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);
	}

	public static byte[] encrypt(byte[] origin, byte[] keybyte) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Key key = toDesKey(keybyte);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// Padding rounds the output up to the next multiple of 8: 10 bytes give 16, and 16 bytes
		// give 24.
		return cipher.doFinal(origin);
	}

	public static byte[] decrypt(byte[] source, byte[] keybyte) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Key key = toDesKey(keybyte);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Input that is not a multiple of 8 throws IllegalBlockSizeException; a wrong key usually
		// fails with BadPaddingException.
		return cipher.doFinal(source);
	}
}
