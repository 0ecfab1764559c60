/*
 * Pages through history records of the "hrv" report type for one account, parses them as
 * Spo2Databean lists and hands each batch to the UI through a Handler. loadLatest, loadOlder and
 * loadNewer each send a request whose reply arrives in onResponse, which updates the stored
 * timestamps and the item offset, then posts the list, or null on error, with what code 1, 2 or 3.
 * Older and newer requests run on a new thread after a one-second pause. The timestamps, offset
 * and lastPage flag are shared by all three paths.
 */
package com.draralor.vitaphone.activity.report.presenter;

import android.os.Handler;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.reportbeans.Spo2Databean;

import java.util.LinkedList;

import org.json.JSONArray;

public class Spo2HistoryLoader implements ResponseCallback, PagedLoader {

    private String account;
    private UploadRequest requester;
    private final int pageSize;
    private long oldestTime;
    private long newestTime;
    private Handler handler;

    private boolean exhausted;
    private boolean lastPage;
    /**
     * Despite its name, this holds an item offset: it grows by pageSize after every successful
     * reply, so with pageSize 20 it goes 0, 20, 40.
     */
    private int pageIndex = 0;


    public Spo2HistoryLoader(String account, int pageSize, Handler handler) {
        this.account = account;
        this.requester = new UploadRequest(this);
        this.pageSize = pageSize;
        this.newestTime = System.currentTimeMillis();
        this.oldestTime = System.currentTimeMillis();
        this.handler = handler;
        this.lastPage = false;
        exhausted = false;
    }

    /**
     * Treats element 0 as newest and the last element as oldest by sts, so it expects the batch
     * newest first; a null or empty batch leaves both timestamps unchanged.
     */
    private void updateTimeRange(LinkedList<Spo2Databean> spo2Databeans) {
        if (spo2Databeans == null || spo2Databeans.size() == 0) {
            return;
        }
        oldestTime = spo2Databeans.get(spo2Databeans.size() - 1).getSts();
        newestTime = spo2Databeans.get(0).getSts();
    }

    private void requestOlder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The 2 matches the connectionId that onResponse uses for its last-page test.
                requester.sendReport(account,
                        "hrv", pageIndex, pageSize, 2, true);
            }
        }).start();
    }

    private void requestNewer() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Until a batch arrives, newestTime is the construction time, so the time argument
                // is one past it.
                requester.sendBreathReport(account, "hrv", 1, 3, true,
                        newestTime + 1);
            }
        }).start();
    }

    public void postMessage(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    @Override
    public void onResponse(int errno, Object data, int urlId, int connectionId) {
        if (urlId == R.string.history_report) {
            if (errno == 0) {
                LinkedList<Spo2Databean> hrDatabeans = Spo2Databean.createListFromJSONOArray((JSONArray) data);
                updateTimeRange(hrDatabeans);
                // This also advances after latest and newer replies, so the next older request
                // starts pageSize items further on.
                pageIndex += pageSize;
                if (connectionId == 1) {
                    postMessage(1, hrDatabeans);
                } else if (connectionId == 2) {
                    // Example: pageSize 20 and a batch of 13 sets lastPage, and nothing in this
                    // class clears it again.
                    if (hrDatabeans == null || hrDatabeans.size() < pageSize) {
                        lastPage = true;
                    }

                    postMessage(2, hrDatabeans);
                } else {
                    postMessage(3, hrDatabeans);
                }
            } else {
                if (connectionId == 1) {
                    postMessage(1, null);
                } else if (connectionId == 2) {
                    postMessage(2, null);
                } else {
                    postMessage(3, null);
                }
            }
        }

    }

    @Override
    public boolean isLoaded() {
        return exhausted;
    }

    @Override
    public boolean isEnded() {
        return lastPage;
    }

    @Override
    public void loadNewer() {
        requestNewer();
    }

    @Override
    public void loadOlder() {
        requestOlder();
    }

    @Override
    public void loadLatest() {
        requester.sendReport(account,
                "hrv", pageIndex, pageSize, 1, true);
    }
}
