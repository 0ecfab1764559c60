/*
 * Pages through heart-rate history records for one account and hands each batch to the UI through
 * a Handler. loadLatest, loadOlder and loadNewer each send a request whose reply arrives in
 * onResponse, which parses the JSON array, updates the stored timestamps and the item offset, and
 * posts the list, or null on error, with what code 1, 2 or 3. Older and newer requests run on a
 * new thread after a one-second pause. The timestamps, offset and lastPage flag are shared by all
 * three paths.
 */
package com.draralor.vitaphone.activity.report.presenter;

import android.os.Handler;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.reportbeans.HrDatabean;

import java.util.LinkedList;

import org.json.JSONArray;

public class HrHistoryLoader implements ResponseCallback, PagedLoader {

    private String account;
    private UploadRequest requester;
    private final int pageSize;
    private long oldestTime;
    private long newestTime;
    private Handler handler;

    private boolean exhausted;
    private boolean lastPage;
    /**
     * Item offset for the next page request; it grows by pageSize after every successful reply.
     */
    private int offset = 0;


    public HrHistoryLoader(String account,int pageSize, Handler handler) {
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
     * Treats element 0 as newest and the last element as oldest, so it expects the batch newest
     * first; a null or empty batch leaves both timestamps as they were.
     */
    private void updateTimeRange(LinkedList<HrDatabean> hrDatabeans) {
        if (hrDatabeans == null || hrDatabeans.size() == 0) {
            return;
        }
        oldestTime = hrDatabeans.get(hrDatabeans.size() - 1).getEts();
        newestTime = hrDatabeans.get(0).getEts();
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
                // With pageSize 20 and one earlier successful reply, offset is 20, so this asks
                // for items from 20 on; the 2 matches the connectionId that onResponse uses for
                // its last-page test.
                requester.sendReport(account,
                        "hr", offset, pageSize, 2, true);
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
                // Until a batch arrives, newestTime is the construction time, so the request
                // starts just after the loader was made.
                requester.noopEvent(account, newestTime + 1, -1L, pageSize,
                        true, 3);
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
                LinkedList<HrDatabean> hrDatabeans = HrDatabean.createListFromJSONOArray((JSONArray) data);
                updateTimeRange(hrDatabeans);
                // This also advances after latest and newer replies, so the next older request
                // starts pageSize items further on.
                offset += pageSize;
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
                "hr", offset, pageSize, 1, true);
    }
}
