package com.draralor.vitaphone.activity.view.callback;

/**
 * Each call carries the request code of the authority change it reports.
 */
public interface OnRangeChangeListener {

	void onAuthorityChanged(int value, int requestCode);

    void onAuthorityChangeFailed(int statusCode, int requestCode);
}
