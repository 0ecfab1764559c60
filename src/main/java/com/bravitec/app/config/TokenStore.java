/*
 * Keeps the token under the "token" key in Prefs, whose cache serves repeat reads.
 */
package com.bravitec.app.config;

import com.bravitec.app.support.Prefs;

public class TokenStore {

	public static String getToken() {
		return Prefs.getString2("token");
	}

	public static void setToken(String token) {
		Prefs.putString2("token", token);
	}
}
