package com.draralor.vitaphone.activity.view.callback;

/**
 * position identifies the tab that became selected.
 */
public interface TabListener {
        void onTabChanged(int position);

        void onTabRefresh();

}
