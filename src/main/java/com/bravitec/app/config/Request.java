/*
 * Holds everything HttpManager needs for one call: the URL resource id and its format arguments,
 * body parameters, files, headers, the method code, the listener and per-request flags. It is
 * mutable and unvalidated; HttpManager reads it on the request thread, and callbacks return its
 * urlId and connectionId.
 */
package com.bravitec.app.config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.bravitec.app.net.AsyncClient;
import com.bravitec.app.callback.ResponseListener;

public class Request {

	/**
	 * String resource id for the URL; it is also returned to the listener and forms part of the
	 * cache key.
	 */
	private int urlId;

	/**
	 * Format arguments for the urlId string; the long constructor leaves them null, so the string
	 * is used unformatted unless setUrlParams is called.
	 */
	private Object[] urlParams;

	/**
	 * Returned to the listener and paired with urlId as the ResponseCache key.
	 */
	private int connectionId;

	private Map<String, String> params;

	/**
	 * Maps a form field name to a list of file paths; each path becomes a separate part, and only
	 * POST sends them.
	 */
	private Map<String, List<String>> uploadFiles;

	private Map<String, String> headers;

	/**
	 * 2 POST, 3 PUT, 4 DELETE, any other value GET.
	 */
	private int requestType;

	/**
	 * When true, sendRequest discards the requests still queued ahead of this one.
	 */
	private boolean removeBefore;

	private boolean cache;

	private int responseType;

	private ResponseListener listener;

	private boolean handleHead = false;

	/**
	 * When true, HttpManager arms a RequestTimeoutManager for its connect timeout around the call.
	 */
	private boolean timeout;

	private AsyncClient asyncClient;

	public Request() {
	}

	/**
	 * Parameter order differs from field order: timeoutTag comes third, after urlId, and urlParams
	 * and asyncClient are not set here.
	 */
	public Request(final int reqType, final int urlId, final boolean timeoutTag,
			final Map<String, String> params, final Map<String, List<String>> uploadFiles,
			final Map<String, String> headers, final ResponseListener listener, final int connectionId,
			final int responseType, final boolean removeBefore, final boolean cache, final boolean handleHead) {
		this.setRequestType(reqType);
		this.setUrlId(urlId);
		this.setParams(params);
		this.setHeaders(headers);
		this.setUploadFiles(uploadFiles);
		this.setListener(listener);
		this.setConnectionId(connectionId);
		this.setRemoveBefore(removeBefore);
		this.setCache(cache);
		this.setResponseType(responseType);
		this.setHandleHead(handleHead);
		this.setTimeout(timeoutTag);
	}

	public ResponseListener getListener() {
		return listener;
	}

	public void setUrlId(int urlId) {
		this.urlId = urlId;
	}

	public void setAsyncClient(AsyncClient asyncClient) {
		this.asyncClient = asyncClient;
	}

	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void setRemoveBefore(boolean removeBefore) {
		this.removeBefore = removeBefore;
	}

	public void setUrlParams(Object[] urlParams) {
		this.urlParams = urlParams;
	}

	public int getUrlId() {
		return urlId;
	}

	public void setConnectionId(int connectionId) {
		this.connectionId = connectionId;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public void setCache(boolean isCache) {
		this.cache = isCache;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}

	public void setUploadFiles(Map<String, List<String>> uploadFiles) {
		this.uploadFiles = uploadFiles;
	}

	public void setHandleHead(boolean isHandleHead) {
		this.handleHead = isHandleHead;
	}

	public int getConnectionId() {
		return connectionId;
	}

	public void setRequestType(int reqType) {
		this.requestType = reqType;
	}

	public void setTimeout(boolean isTimeout) {
		this.timeout = isTimeout;
	}

	public boolean isRemoveBefore() {
		return removeBefore;
	}

	public boolean isCache() {
		return cache;
	}

	public int getResponseType() {
		return responseType;
	}

	public Object[] getUrlParams() {
		return urlParams;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public int getRequestType() {
		return requestType;
	}

	public boolean isTimeout() {
		return timeout;
	}

	public Map<String, List<String>> getUploadFiles() {
		return uploadFiles;
	}

	/**
	 * HttpManager logs this string when it starts handling a request.
	 */
	@Override
	public String toString() {
		return "Request [urlId=" + urlId + ", urlParams="
				+ Arrays.toString(urlParams) + ", connectionId="
				+ connectionId + ", param=" + params + ", uploadFiles="
				+ uploadFiles + ", headers=" + headers + ", requestType="
				+ requestType + ", isRemoveBefore=" + removeBefore
				+ ", isCache=" + cache + ", responseType=" + responseType
				+ ", mHttpResponseListener=" + listener + ", isHandleHead="
				+ handleHead + ", isTimeout=" + timeout + ", asyncHttpClient="
				+ asyncClient + "]";
	}

}
