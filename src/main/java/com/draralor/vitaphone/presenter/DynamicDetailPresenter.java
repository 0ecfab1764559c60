/*
 * Reads two lists of DynamicDetailDateTable rows for one conversation id through static lookups
 * and hands both to the callback in a single onResult call. No network reply is used, since
 * onResponse ignores every reply.
 */
package com.draralor.vitaphone.presenter;

import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.DynamicDetailDateTable;

import java.util.List;

public class DynamicDetailPresenter implements ResponseCallback {

    private DynamicCallback callback;
    private UploadRequest api;

    public DynamicDetailPresenter(DynamicCallback callback) {
        this.callback = callback;
        this.api = new UploadRequest(this);
    }

    @Override
    public void onResponse(int statusCode, Object response, int urlId, int connectionId) {
    }


    public void loadDynamicDetails(String conversation_id) {

        // Both lookups run even when callback is null, because the null check comes only after
        // them.
        List<DynamicDetailDateTable> detailDateTables = DynamicDetailDateTable.findItemDataByCount(conversation_id);
        List<DynamicDetailDateTable> deleteDateTables = DynamicDetailDateTable.findItemDeleteDataByCount(conversation_id);

        if (callback != null) {
            callback.onResult(detailDateTables, deleteDateTables);
        }
    }
}
