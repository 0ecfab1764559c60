/*
 * A lazily created singleton Observable that uploads case records and broadcasts the results. Each
 * add or update builds a new SyncTask with its own UploadRequest, so overlapping uploads keep
 * their own path and timestamp. A response with request id add_mh notifies observers with a
 * SyncEvent holding the action (10000 for add, 10001 for update), the status code, the path and
 * the timestamp.
 */
package com.draralor.vitaphone.activity.archives.sync;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;

import java.util.Observable;

public class CaseSyncManager extends Observable {

    private static CaseSyncManager instance;

    private CaseSyncManager() {
        //Empty
    }

    public static CaseSyncManager getInstance() {
        if (instance == null) {
            instance = new CaseSyncManager();
        }

        return instance;
    }

    public void addRecord(String mid, String path, String uid, String ts) {
        SyncTask task = new SyncTask();
        task.addRecord(mid, path, uid, ts);
    }

    public void updateRecord(String mid, String path, String uid, String ts) {
        SyncTask task = new SyncTask();
        task.updateRecord(mid, path, uid, ts);
    }

    private class SyncTask implements ResponseCallback{

        private UploadRequest apiClient;

        private String extra = "";
        private String value;

        /**
         * Type strings passed to upload, telling the add call from the update call.
         */
        private final String addType = "3";
        private final String updateType = "2";

        SyncTask() {
            apiClient = new UploadRequest(this);
        }

        @Override
        public void onResponse(int code, Object result, int request, int action) {
            // Both branches send the same event, so observers must read getStatus, where 0 means
            // success.
            if (request == R.string.add_mh) {
                // code 0 for success
                if (code == 0) {
                    // setChanged must come first, or Observable.notifyObservers does nothing.
                    setChanged();
                    notifyObservers(new SyncEvent(action, code, extra, value));
                } else {
                    setChanged();
                    notifyObservers(new SyncEvent(action, code, extra, value));
                }
            }
        }

        public void addRecord(String mid, String path, String uid, String ts) {
            extra = path;
            value = ts;
            apiClient.upload(addType, mid, path, uid, 10000);
        }

        public void updateRecord(String mid, String path, String uid, String ts) {
            extra = path;
            value = ts;
            apiClient.upload(updateType, mid, path, uid, 10001);
        }


    }

    public static class SyncEvent {
        private int msgId;
        private int status;
        private String extra;
        private String value;

        public SyncEvent(int type, int status, String extra, String value) {
            // msgId holds the action id the upload was sent with, which tells add from update.
            this.msgId = type;
            this.status = status;
            this.extra = extra;
            this.value = value;
        }

        public int getMsgId() {
            return msgId;
        }

        public int getStatus() {
            return status;
        }

        public String getExtra() {
            return extra;
        }
    }
}
