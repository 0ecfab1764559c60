package com.draralor.vitaphone.activity.view.callback;

/**
 * Callbacks fired when something starts and when it stops.
 */
public interface OnStateChangeListener {

	void onStart();

	void onStop();
}
