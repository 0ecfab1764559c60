package com.draralor.vitaphone.activity.view.callback;

/**
 * statusCode is the status of a failed save.
 */
public interface TabListener {
        void onSaveFailed(int statusCode);

        void onSaved();

}
