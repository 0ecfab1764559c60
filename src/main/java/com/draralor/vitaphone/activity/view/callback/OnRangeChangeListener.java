package com.draralor.vitaphone.activity.view.callback;

/**
 * Each call describes a contiguous run starting at positionStart.
 */
public interface OnRangeChangeListener {

	void onRangeAdded(int positionStart, int itemCount);

    void onRangeRemoved(int positionStart, int itemCount);
}
