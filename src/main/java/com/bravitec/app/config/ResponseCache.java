/*
 * One map for the whole process. Both accessors lock on the class, so the plain HashMap may be
 * used from several threads.
 */
package com.bravitec.app.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Parsed replies of requests flagged cache, keyed by url id and connection id.
 */
public class ResponseCache {

	private static final Map<String, Object> cache = new HashMap<String, Object>();

	private static String key(int urlId, int connectionId) {
		// Url id 5 with connection id 2 gives the key "5:2".
		return urlId + ":" + connectionId;
	}

	public static synchronized Object get(int urlId, int connectionId) {
		return cache.get(key(urlId, connectionId));
	}

	public static synchronized void put(int urlId, int connectionId, Object data) {
		cache.put(key(urlId, connectionId), data);
	}
}
