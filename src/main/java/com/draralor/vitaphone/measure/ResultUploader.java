/*
 * Uploads one measurement result on a TaskRunner thread and records its success in the database.
 * upload submits this object, run sends the result through UploadRequest, and onResponse passes
 * the response code to every registered callback before it updates the stored state.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.ResultTable;
import com.bravitec.app.support.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public class ResultUploader implements ResponseCallback, Runnable {

    private static final String TAG = ResultUploader.class.getSimpleName();

    private ResultTable result;
    private UploadRequest uploadTask;
    private List<UploadCallback> callbacks;

    public interface UploadCallback {
        void onUploaded(int state);

    }

    public ResultUploader(ResultTable result) {
        callbacks = new ArrayList<>();
        this.result = result;
        uploadTask = new UploadRequest(this);
    }

    private void notifyCallbacks(int state) {
        for (UploadCallback callback : callbacks) {
            callback.onUploaded(state);
        }
    }

    public void upload() {
        TaskRunner.submit(this);
    }

    @Override
    public void onResponse(int code, Object data, int urlId, int connectionId) {
        // Every response reaches the callbacks, failures included, because urlId is not checked
        // here.
        notifyCallbacks(code);
        // Codes 0 and 402 both set the success state to 1; any other code leaves the stored state
        // unchanged.
        if (code == 0) {
            ResultTable.updateSuccessState(result.getId(), 1);
        } else if (code == 402) {
            ResultTable.updateSuccessState(result.getId(), 1);
        }
    }

    public void addCallback(UploadCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void run() {
        uploadTask.uploadResult(result);
    }
}
