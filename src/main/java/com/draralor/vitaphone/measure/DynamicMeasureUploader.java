/*
 * Uploads one dynamic measurement in two phases, chosen by its stored upload type. Type 0 sends
 * the first request. When that request's response reports state 0 or 420, the record is updated to
 * type 1 with the returned dyn id, so the next upload() call takes the second phase and sends the
 * detail rows as JSON. Progress goes to an optional listener as (phase, state), with phase 0 for
 * the first request and 1 for the second.
 */
package com.draralor.vitaphone.measure;

import com.activeandroid.Model;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.DynamicDetailDateTable;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.util.ActiveAndroidExclusion;
import com.bravitec.app.support.Logger;

import java.util.List;

public class DynamicMeasureUploader implements ResponseCallback {
    private static final String TAG = DynamicMeasureUploader.class.getSimpleName();
    private DynamicMeasureTable measure;
    private UploadRequest requester;
    private UploadProgressListener listener;


    public interface UploadProgressListener {
        void onProgress(int type, int status);
    }

    public DynamicMeasureUploader(DynamicMeasureTable measure) {
        requester = new UploadRequest(this);
        this.measure = measure;
    }

    public void upload() {
        if (measure == null) {
            return;
        }

        if (measure.getUplaodType() == 0) {
            requester.uploadDynamicFirst(measure);
        } else {
            Logger.info(TAG, "第二次上传");
            List<DynamicDetailDateTable> itemDataList = DynamicDetailDateTable.findItemDataByCount(measure.getMeaUserPid(), measure.getMeaNumber());
            String body = null;
            // Without a dyn id from phase one the rows have nothing to attach to, so the listener
            // gets phase 1 with 420 and no request is sent.
            if (measure.getDynId() == 0) {
                if (listener != null) {
                    listener.onProgress(1, 420);
                }
                return;
            }

            if (itemDataList != null && itemDataList.size() > 0) {
                // The body stays null when the measurement has no detail rows, and the second
                // request is still sent with that null body.
                body = new com.google.gson.GsonBuilder().setExclusionStrategies(new ActiveAndroidExclusion(null, Model.class)).create().toJson(itemDataList);

            }
            boolean isSync = measure.getSyncState() == DynamicMeasureTable.SYNC_STATE_COMPLETE_SYNC;
            Logger.info(TAG, "第二次上传数据");
            requester.uploadDynamicSecond(measure.getMeaUserPid(), measure.getDynId(), isSync, body, measure.getStartTime(), measure.getStopTime());
        }

    }

    @Override
    public void onResponse(int state, Object responseObject, int reqType, int connectionId) {
        if (reqType == R.string.uplaod_dyn_first) {
            if (listener != null) {
                listener.onProgress(0, state);
            }

            // State 420 is handled like 0 here: the response object is turned into text and stored
            // as the dyn id.
            if (state == 0 || state == 420) {
                String dynId = String.valueOf(responseObject);
                DynamicMeasureTable.updateUploadType(measure.getMeaNumber(), 1, dynId, false);
            }
        } else if (reqType == R.string.uplaod_dyn_second) {
            if (listener != null) {
                listener.onProgress(1, state);
            }

            // Only state 0 marks the measurement as uploaded; any other state leaves its upload
            // state unchanged.
            if (state == 0) {
                DynamicMeasureTable.updateUplaodState(measure.getMeaNumber(), true);
            }
        }
    }

    public void setListener(UploadProgressListener listener) {
        this.listener = listener;
    }
}
