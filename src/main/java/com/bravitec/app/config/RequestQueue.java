/*
 * Successful replies arrive here. enqueue passes straight to handleResponse, which subclasses
 * override to parse. They then call onResponseParsed to cache the result and onResponseError to
 * report a failure through the request's listener.
 */
package com.bravitec.app.config;

import com.bravitec.app.callback.ResponseListener;

/**
 * Receives, on HttpManager's main handler, the 200 replies whose url id is not in IntLookup.
 * This base hands the raw bytes to the listener with code 0; subclasses parse them in
 * handleResponse and report through onResponseParsed and onResponseError.
 */
public class RequestQueue {

	public void enqueue(Request request, byte[] data) {
		handleResponse(request, data);
	}

	public void handleResponse(Request request, byte[] data) {
		ResponseListener listener = request.getListener();
		// A request without a listener is dropped silently, both here and in onResponseError.
		if (listener != null) {
			listener.onResponse(0, data, request.getUrlId(), request.getConnectionId());
		}
	}

	/**
	 * Keeps the parsed reply of a request flagged cache, for later requests with the same url id
	 * and connection id.
	 */
	protected void onResponseParsed(Request request, Object parsed) {
		// Nothing is cached unless the request asked for it. An earlier entry for the same ids is
		// replaced.
		if (request.isCache()) {
			ResponseCache.put(request.getUrlId(), request.getConnectionId(), parsed);
		}
	}

	protected void onResponseError(int code, Request request, byte[] data) {
		ResponseListener listener = request.getListener();
		if (listener != null) {
			listener.onResponse(code, data, request.getUrlId(), request.getConnectionId());
		}
	}
}
