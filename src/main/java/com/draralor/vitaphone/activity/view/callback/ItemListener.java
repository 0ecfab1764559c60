package com.draralor.vitaphone.activity.view.callback;

/**
 * T is the item type delivered by onItemClick2.
 */
public interface ItemListener<T> {
    void onItemClick2(T category);

    void onPageChanged(int page);
}
