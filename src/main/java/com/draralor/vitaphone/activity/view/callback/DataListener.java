package com.draralor.vitaphone.activity.view.callback;

/**
 * T is the list type passed to onLoadFailed and onListLoaded.
 */
public interface DataListener<T> {

	void onLoadStarted();

	void onLoadFailed(int statusCode, T list);

	void onListLoaded(T list);

	void onLoadFinished();
}
