/*
 * Uploads one blood oxygen result and marks it uploaded when the server accepts it. upload sends
 * the bean through UploadRequest; onResponse forwards the response code to the callback and sets
 * the stored success state when the code is 0.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.Spo2DataBean;

public class Spo2Uploader implements ResponseCallback {

    private static final String TAG = Spo2Uploader.class.getSimpleName();

    public interface Spo2UploadCallback {
        void onUploaded(int state);
    }

    private Spo2DataBean spo2Data;
    private Spo2UploadCallback callback;
    private UploadRequest uploadTask;

    public Spo2Uploader(Spo2DataBean spo2Data) {
        uploadTask = new UploadRequest(this);
        this.spo2Data = spo2Data;
    }

    public void upload() {
        // With a null bean nothing is sent, so no response or callback follows.
        if (spo2Data != null) {
            uploadTask.uploadSpo2Result(spo2Data);
        }
    }

    @Override
    public void onResponse(int code, Object data, int urlId, int connectionId) {
        // Replies for other request ids are ignored.
        if (urlId == R.string.upload_spo2_result) {
            if (callback != null) {
                callback.onUploaded(code);
            }
            if (code == 0 && spo2Data != null) {
                Spo2DataBean.updateSuccessState(spo2Data.getId(), 1);
            }
        }
    }

    public void setCallback(Spo2UploadCallback callback) {
        this.callback = callback;
    }
}
