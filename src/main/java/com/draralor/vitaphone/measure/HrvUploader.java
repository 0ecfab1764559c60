package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.HrvDataBean;

/**
 * Uploads one HRV record. On status 0 the stored record is marked with success state 1.
 */
public class HrvUploader implements ResponseCallback {
    private static final String TAG = HrvUploader.class.getSimpleName();

    private UploadRequest requester;
    private HrvDataBean hrvBean;
    private HrvUploadListener listener;

    public interface HrvUploadListener {
        void onUploadResult(int state);
    }

    public HrvUploader(HrvDataBean hrvBean) {
        requester = new UploadRequest(this);
        this.hrvBean = hrvBean;
    }

    public void upload() {
        if (hrvBean != null) {
            requester.uploadHrvResult(hrvBean);
        }
    }

    @Override
    public void onResponse(int state, Object responseObject, int reqType, int connectionId) {
        if (reqType == R.string.upload_hrv_result) {
            // The listener hears every status, and it is told before the record is updated.
            if (listener != null) {
                listener.onUploadResult(state);
            }

            if (state == 0 && hrvBean != null) {
                HrvDataBean.updateSuccessState(hrvBean.getId(), 1);
            }
        }
    }

    public void setListener(HrvUploadListener listener) {
        this.listener = listener;
    }
}
