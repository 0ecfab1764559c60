/*
 * Hands out the shared SSL socket factory used for file downloads; getSocketFactory logs a hint
 * and returns null while the field is null.
 */
package com.draralor.vitaphone.chat;

import com.bravitec.app.support.Logger;

import javax.net.ssl.SSLSocketFactory;

public class SslSocketProvider {

	private static SSLSocketFactory socketFactory = null;

	public static SSLSocketFactory getSocketFactory() {
		if (null == socketFactory) {
			Logger.info("SSLFileManage", "请先创建");
			return null;
		}
		return socketFactory;
	}
}
