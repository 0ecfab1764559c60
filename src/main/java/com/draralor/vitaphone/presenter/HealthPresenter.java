/*
 * Saves a remark on a visit report. requestSave sends the current user's pid, the conversation and
 * report ids, the content and its format. onResponse turns the reply status into onSaved or
 * onSaveFailed on the TabListener, and detach clears the view so that replies arriving later are
 * dropped.
 */
package com.draralor.vitaphone.presenter;

import com.draralor.vitaphone.activity.view.callback.TabListener;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.util.UserUtils;

public class HealthPresenter implements ResponseCallback {

    private TabListener view;
    private UploadRequest api;

    public HealthPresenter(TabListener view) {
        this.view = view;
        this.api = new UploadRequest(this);
    }

    public void detach() {
        view = null;
    }

    /**
     * Any reply counts as the save result: status 0 calls onSaved, and any other status is
     * passed on.
     */
    @Override
    public void onResponse(int statusCode, Object response, int urlId, int connectionId) {
        if (statusCode == 0) {
            if (view != null) {
                view.onSaved();
            }
        } else {
            if (view != null) {
                view.onSaveFailed(statusCode);
            }
        }

    }


    public void requestSave(long currentConversationId, long currentReportId, String content, int format) {
        // The pid is read from UserUtils on each save rather than kept from construction.
        long pid = UserUtils.getPid();
        api.remarkVisit(pid, currentConversationId, currentReportId, content, format);

    }
}
