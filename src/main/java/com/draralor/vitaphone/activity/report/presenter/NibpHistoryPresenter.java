/*
 * Pages NIBP history for one account through UploadRequest and hands each result to the caller's
 * Handler as a Message. loadLatest asks for a page at the current pageIndex offset with
 * connectionId 1. loadOlder does the same with connectionId 2 after a one-second wait on a new
 * thread, and loadNewer asks for records after newestTime. onResponse parses each successful page,
 * widens the time range, moves pageIndex on by pageSize and posts the list under code 1, 2 or 3 by
 * connectionId; a failure posts null under the same code.
 */
package com.draralor.vitaphone.activity.report.presenter;

import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.reportbeans.NibpDatabean;

import java.util.LinkedList;

import org.json.JSONArray;

/**
 * NIBP历史presenter
 */

public class NibpHistoryPresenter implements ResponseCallback, PagedLoader {
    private UploadRequest requester;
    private String account;
    private long newestTime;
    private long oldestTime;
    final private int pageSize;
    private Handler handler;
    private boolean exhausted;
    private boolean finished;
    /**
     * Offset sent as the page start; it grows by pageSize after every successful response of any
     * kind, so with pageSize 20 the third request starts at 40.
     */
    private int pageIndex = 0;

    public NibpHistoryPresenter(String account, int pageSize, Handler handler) {
        this.account = account;
        this.requester = new UploadRequest(this);
        this.pageSize = pageSize;
        newestTime = System.currentTimeMillis();
        oldestTime = System.currentTimeMillis();
        this.handler = handler;
        exhausted = false;
        finished = false;
    }

    private void updateTimeRange(LinkedList<NibpDatabean> items) {
        if (items == null || items.size() == 0)
            return;
        // Treats the page as newest first: the last item gives oldestTime and the first gives
        // newestTime; a null or empty page keeps the old range.
        oldestTime = items.get(items.size() - 1).getTime();
        newestTime = items.get(0).getTime();
    }

    @Override
    public void loadLatest() {
        requester.sendReport(account, "nibp", pageIndex, pageSize, 1, true);
    }

    private void loadMore() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one second off the caller's thread; an interrupt only prints the stack
                    // trace and the request is still sent.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                requester.sendReport(account, "nibp", pageIndex, pageSize, 2, true);
            }
        }).start();
    }

    private void loadLatest2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Asks for records strictly after the newest one held, by adding one millisecond
                // to newestTime.
                requester.sendBreathReport(account, "nibp", 1, 3, true, newestTime + 1);
            }
        }).start();
    }

    public void sendMessage(int msgType, Object data) {
        Message msg = handler.obtainMessage(msgType, data);
        msg.sendToTarget();
    }

    @Override
    public void onResponse(int status, Object responseResult, int urlId, int connectionId) {
        // Other URLs share this callback and are ignored here.
        if (urlId != R.string.history_report)
            return;
        if (status == 0) {
            LinkedList<NibpDatabean> items = NibpDatabean.createListFromJSONOArray((JSONArray) responseResult);
            updateTimeRange(items);
            pageIndex += pageSize;
            // Message codes follow connectionId: 1 and 2 map to themselves, and any other id maps
            // to 3.
            if (connectionId == 1)
                sendMessage(1, items);
            else if (connectionId == 2) {
                //少于一页说明没有更多数据
                if (items == null || items.size() < pageSize)
                    exhausted = true;
                sendMessage(2, items);
            } else
                sendMessage(3, items);
        } else {
            // On failure the caller gets null under the same code, so the receiver must handle a
            // null list.
            if (connectionId == 1)
                sendMessage(1, null);
            else if (connectionId == 2)
                sendMessage(2, null);
            else
                sendMessage(3, null);
        }
    }

    @Override
    public boolean isLoaded() {
        return finished;
    }

    @Override
    public boolean isEnded() {
        return exhausted;
    }

    @Override
    public void loadNewer() {
        loadLatest2();
    }

    @Override
    public void loadOlder() {
        loadMore();
    }
}
