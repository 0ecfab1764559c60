/*
 * Each short request overload fills the omitted arguments with null or defaults and ends in the
 * full overload. That overload builds one Request carrying the listener given at construction,
 * attaches the url parameters and this client, and passes it to HttpManager's shared instance.
 * Subclasses choose the type, url id and options, and replies come back through the listener.
 */
package com.bravitec.app.net;

import com.bravitec.app.callback.ResponseListener;
import com.bravitec.app.config.HttpManager;
import com.bravitec.app.config.Request;

import java.util.List;
import java.util.Map;

/**
 * Base of the app's request senders: builds a Request for a url string resource and hands it to
 * HttpManager. Request types: 1 GET, 2 POST, 3 PUT, 4 DELETE. The short forms use connection id 0
 * and response type 3 (a JSON envelope), without cache or dropping queued requests.
 */
public class AsyncClient {

	/**
	 * Shared by every request this client sends. If it is null, RequestQueue skips reporting the
	 * reply.
	 */
	private final ResponseListener listener;

	public AsyncClient(ResponseListener listener) {
		this.listener = listener;
	}

	protected void request(int type, int urlId, boolean timeout) {
		// For example, request(1, id, true) sends a GET with no url or body parameters on
		// connection 0. It expects a JSON envelope and uses no cache.
		request(type, urlId, timeout, null, null, null, null, 0, 3, false, false);
	}

	protected void request(int type, int urlId, boolean timeout, Map<String, String> params) {
		request(type, urlId, timeout, null, params, null, null, 0, 3, false, false);
	}

	protected void request(int type, int urlId, boolean timeout, Object[] urlParams) {
		request(type, urlId, timeout, urlParams, null, null, null, 0, 3, false, false);
	}

	protected void request(int type, int urlId, boolean timeout, Object[] urlParams,
			Map<String, String> params) {
		request(type, urlId, timeout, urlParams, params, null, null, 0, 3, false, false);
	}

	protected void request(int type, int urlId, boolean timeout, Object[] urlParams,
			Map<String, String> params, int connectionId) {
		request(type, urlId, timeout, urlParams, params, null, null, connectionId, 3, false, false);
	}

	protected void request(int type, int urlId, boolean timeout, Object[] urlParams,
			Map<String, String> params, int connectionId, int responseType, boolean removeBefore,
			boolean cache) {
		request(type, urlId, timeout, urlParams, params, null, null, connectionId, responseType,
				removeBefore, cache);
	}

	protected void request(int type, int urlId, boolean timeout, Object[] urlParams,
			Map<String, String> params, Map<String, List<String>> files, int connectionId,
			int responseType, boolean removeBefore, boolean cache) {
		request(type, urlId, timeout, urlParams, params, files, null, connectionId, responseType,
				removeBefore, cache);
	}

	protected void request(int type, int urlId, boolean timeout, Object[] urlParams,
			Map<String, String> params, Map<String, List<String>> files, Map<String, String> headers,
			int connectionId, int responseType, boolean removeBefore, boolean cache) {
		// Files and headers stay null unless the longest overloads are used. The final constructor
		// flag is always false from this class.
		Request request = new Request(type, urlId, timeout, params, files, headers, listener,
				connectionId, responseType, removeBefore, cache, false);
		// The url parameters are set separately because the constructor takes none. They are in
		// place before sendRequest sees the request.
		request.setUrlParams(urlParams);
		request.setAsyncClient(this);
		HttpManager.getInstance().sendRequest(request);
	}
}
