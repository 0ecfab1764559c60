/*
 * Uploads one stored file according to its type and reports every resulting state to all
 * registered listeners. Calibration and single-measure files go up in one request. A dynamic
 * measurement first asks the server for its report record and only then uploads the PDF against
 * the returned dyn id. Listeners must be added before upload(), because each response notifies
 * only those already registered.
 */
package com.draralor.vitaphone.measure;

import android.text.TextUtils;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.DynamicReportBean;
import com.draralor.vitaphone.bean.UploadFileTable;
import com.draralor.vitaphone.util.JsonUtils;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadFileTask implements ResponseCallback {
    private static final String TAG = UploadFileTask.class.getSimpleName();
    private List<UploadStateListener> listeners = new ArrayList<>();
    private UploadFileTable uploadFile;
    private UploadRequest requester;

    public interface UploadStateListener {

        void onStateChanged(int state);

    }

    public UploadFileTask(UploadFileTable task) {
        requester = new UploadRequest(this);
        this.uploadFile = task;
    }

    /**
     * Reads the "id" and "zipid" fields as longs into a new report bean.
     */
    private DynamicReportBean parseDynamicReport(JSONObject jsonObject) {
        long dynId = JsonUtils.getLong(jsonObject, "id");
        long zipId = JsonUtils.getLong(jsonObject, "zipid");
        DynamicReportBean bean = new DynamicReportBean();
        bean.setDynId(dynId);
        bean.setZipid(zipId);
        return bean;
    }

    private void notifyListeners(int state) {
        for (UploadStateListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    public void upload() {
        if (requester == null) {
            return;
        }

        Logger.info(TAG,uploadFile.getType()+"");
        // A type other than these three sends no request, so no listener is ever called.
        if (uploadFile.getType() == UploadFileTable.DYNAMIC_MEASURE) {
            requester.getDynId(uploadFile.getUserId(), uploadFile.getMeaNum());
        } else if (uploadFile.getType() == UploadFileTable.CALIBRATE_MEASURE) { // bp
            // Calibration sends "nibp" with the file path, the blood-pressure tag number and the
            // tag, while single measures send "enhs" with the start time.
            requester.uploadCali(uploadFile.getUserId(), "nibp", uploadFile.getFilePath(), 1, uploadFile.getBptagNumber(), uploadFile.getBpTag(), 0);
        } else if (uploadFile.getType() == UploadFileTable.SINGLE_MEASURE) {
            requester.uploadFile(uploadFile.getUserId(), "enhs", uploadFile.getFilePath(), 1, uploadFile.getStartTime(),  0);
        }
    }

    @Override
    public void onResponse(int state, Object responseObject, int reqType, int connectionId) {
        if (reqType == R.string.upload) {
            notifyListeners(state);
        } else if (reqType == R.string.upload_cali) {
            notifyListeners(state);
        } else if (reqType == R.string.upload_dynamic_pdf) {
            notifyListeners(state);
        } else if (reqType == R.string.get_dynid) {
            // A successful response that is null, or is the text "null", has no dyn id to upload
            // to, and listeners get 1006, the code of a reply that cannot be read.
            if (state == 0) {
                if (responseObject != null && !TextUtils.equals(String.valueOf(responseObject), "null")) {
                    // A JSONObject is expected here, and any other type throws ClassCastException.
                    DynamicReportBean dynamicReportBean = parseDynamicReport((JSONObject) responseObject);
                    // A non-zero zipid is reported as 402, and the PDF upload is skipped.
                    if (dynamicReportBean.getZipid() != 0) {
                        notifyListeners(402);
                        return;
                    }

                    requester.uploadDynamicPdf(dynamicReportBean.getDynId() + "",uploadFile.getUserId(), uploadFile.getFilePath());
                } else {
                    notifyListeners(1006);
                }
            } else {
                // A failed dyn id lookup passes its state to listeners unchanged.
                notifyListeners(state);
            }
        }
    }

    public void addListener(UploadStateListener listener) {
        listeners.add(listener);
    }
}
