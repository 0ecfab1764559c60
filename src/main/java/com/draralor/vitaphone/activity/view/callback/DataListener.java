package com.draralor.vitaphone.activity.view.callback;

/**
 * T is the item type passed to insert and add callbacks.
 */
public interface DataListener<T> {

	void onListStart();

	void onItemInserted(int position, T category);

	void onItemAdded(T category);

	void onListEnd();
}
