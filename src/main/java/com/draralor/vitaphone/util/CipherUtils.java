/*
 * Encrypts and decrypts strings with DES, using a key from AppVersionUtil.getVersionKey, and
 * carries the ciphertext as hex text. Both methods go through initKey, which fetches the key and
 * caches it in the static field, fetching again only while it is still empty. Failures are logged
 * and reported as a null result instead of being thrown.
 */
package com.draralor.vitaphone.util;

import android.text.TextUtils;
import android.util.Log;

import com.draralor.vitaphone.VitaPhoneApplication;
import com.bravitec.app.util.AppVersionUtil;
import com.bravitec.app.support.Logger;
import com.bravitec.app.support.crypto.DesCipher;
import com.bravitec.app.support.crypto.HexCodec;

import java.io.UnsupportedEncodingException;

/**
 * 字符串加密工具类 
 * 
 * 
 */
public abstract class CipherUtils {
	
	final static String TAG = CipherUtils.class.getSimpleName();
	
	/**
	 * The cached key. DesCipher receives its getBytes() form, which uses the platform default
	 * charset.
	 */
	static String key = null;

	static {
		AppVersionUtil.getVersionKey(VitaPhoneApplication.getContext());
	}

	/**
	 * 加密字符串
	 * @param value
	 * @return
	 */
	public static String encrypt(String value){
		String result = null;
		initKey();
		if(!TextUtils.isEmpty(value)){
			try {
				result = HexCodec.toHex(DesCipher.encrypt(value.getBytes("utf-8"), key.getBytes()));
			} catch (UnsupportedEncodingException e) {
				Logger.error(TAG, e.getMessage());
			} catch (Exception e) {
				Logger.error(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	private static void initKey() {
		if(TextUtils.isEmpty(key)){
			key = AppVersionUtil.getVersionKey(VitaPhoneApplication.getContext());
		}
	}

	public static String decrypt(String value){
		String result = null;
		if(!TextUtils.isEmpty(value)){
			initKey();
			try {
				byte[] b = DesCipher.decrypt(HexCodec.fromHex(value), key.getBytes());
				result = new String(b, "utf-8");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				result = null;
			}
		}
		return result;
	}
}
