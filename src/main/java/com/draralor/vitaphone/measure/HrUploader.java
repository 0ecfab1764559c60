/*
 * Sends one heart-rate result to the server. Every response of this type is passed to an optional
 * listener, and on state 0 the stored row is marked by its id. A null bean sends nothing.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.HrDataBean;

public class HrUploader implements ResponseCallback {
    private static final String TAG = HrUploader.class.getSimpleName();

    private UploadRequest requester;
    private HrDataBean hrBean;
    private HrUploadListener listener;

    public interface HrUploadListener {
        void onUploadResult(int state);
    }

    public HrUploader(HrDataBean hrBean) {
        requester = new UploadRequest(this);
        this.hrBean = hrBean;
    }

    public void upload() {
        if (hrBean != null) {
            requester.uploadHrResult(hrBean);
        }
    }

    @Override
    public void onResponse(int state, Object responseObject, int reqType, int connectionId) {
        if (reqType == R.string.upload_hr_result) {
            if (listener != null) {
                listener.onUploadResult(state);
            }

            if (state == 0 && hrBean != null) {
                // The value 1 is written only after state 0, so any other state leaves the row as
                // it was.
                HrDataBean.updateSuccessState(hrBean.getId(), 1);
            }
        }
    }

    public void setListener(HrUploadListener listener) {
        this.listener = listener;
    }
}
