package com.draralor.vitaphone.activity.view.callback;

/**
 * Callbacks fired when the image has loaded and when loading it has failed.
 */
public interface OnStateChangeListener {

	void onImageLoaded();

	void onImageFailed();
}
