/*
 * HttpManager reports every request's outcome, success or failure, through this one callback,
 * together with the request's identifying ids.
 */
package com.bravitec.app.callback;

/**
 * Receives a request's result on HttpManager's main handler: the code (0 success, server codes,
 * or the client codes 1001-1006), the parsed data or message, and the request's url id and
 * connection id.
 */
public interface ResponseListener {

	void onResponse(int code, Object data, int urlId, int connectionId);
}
