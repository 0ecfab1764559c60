/*
 * Pages through a device's ECG report history and posts each batch to a Handler under a mode code:
 * 1 for the first page, 2 for an older page, 3 for polled newer records. loadLatest sends its
 * request at once. loadOlder and loadNewer first wait one second on a new thread. Each successful
 * reply moves offset forward by pageSize and refreshes the newest and oldest timestamps, and
 * loadNewer uses the newest one as its starting point.
 */
package com.draralor.vitaphone.activity.report.presenter;

import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.reportbeans.EcgDatabean;

import java.util.LinkedList;

import org.json.JSONArray;

public class EcgHistoryPresenter implements ResponseCallback, PagedLoader {
    private final int pageSize;
    private Handler handler;
    private UploadRequest requester;
    private String deviceId;
    private boolean loaded;
    private boolean ended;
    private long newestTime, oldestTime;
    private int offset = 0;

    public EcgHistoryPresenter(String deviceId, int pageSize, Handler handler){
        this.deviceId = deviceId;
        this.requester = new UploadRequest(this);
        this.pageSize = pageSize;
        // Both bounds start at construction time, so a loadNewer before any successful reply
        // starts from the moment the presenter was created.
        this.newestTime = System.currentTimeMillis();
        this.oldestTime = System.currentTimeMillis();
        this.handler = handler;
        this.ended = false;
        this.loaded = false;
    }

    private void updateTimestamps(LinkedList<EcgDatabean> source) {
        if (source == null || source.size() == 0) {
            return;
        }
        // Assumes the list is ordered newest first: item 0 gives newestTime and the last item
        // gives oldestTime. An empty or null list leaves both unchanged.
        oldestTime = source.get(source.size() - 1).getEts();
        newestTime = source.get(0).getEts();
    }

    private void loadEnhPage(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pause runs on a new thread, so the caller is not blocked; an interrupt
                    // only cuts the wait short, and the request is still sent.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                requester.sendReport(deviceId, "ecg", offset, pageSize, 2, true);
            }
        }).start();
    }

    private void loadEcgNewer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // Passes newestTime + 1, one millisecond past the newest timestamp seen so far,
                // and tags the request with mode 3.
                requester.sendBreathReport(deviceId, "ecg", 1, 3, true, newestTime + 1);
            }
        }).start();
    }

    public void sendMessage(int type, Object obj) {
        Message msg = handler.obtainMessage(type, obj);
        msg.sendToTarget();
    }

    @Override
    public void onResponse(int result, Object rspdata, int action, int type) {
        if (action == R.string.history_report) {
            if (result == 0) {
                LinkedList<EcgDatabean> ecgList = EcgDatabean.createListFromJSONOArray((JSONArray)rspdata);
                updateTimestamps(ecgList);
                // Offset grows on every success, whatever the mode, so the next older page starts
                // after all rows counted so far.
                offset += pageSize;
                if (type == 1) {
                    // 首次渲染
                    sendMessage(1, ecgList);
                } else if (type == 2) {
                    // 分页渲染
                    if (ecgList == null || ecgList.size() < pageSize) {
                        // A null or short page ends paging, and only mode 2 can set this; for
                        // example, pageSize 20 with 12 items returned sets ended.
                        ended = true;
                    }
                    sendMessage(2, ecgList);
                } else {
                    // 轮询渲染
                    sendMessage(3, ecgList);
                }
            } else {
                // On failure the mode is still posted, with a null payload, and offset and
                // timestamps stay as they were.
                if (type == 1) {
                    // 首次渲染
                    sendMessage(1, null);
                } else if (type == 2) {
                    // 分页渲染
                    sendMessage(2, null);
                } else {
                    // 轮询渲染
                    sendMessage(3, null);
                }
            }
        }
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isEnded() {
        return ended;
    }

    /**
     * 加载新数据
     */
    @Override
    public void loadNewer() {
        loadEcgNewer();
    }

    /**
     * 加载旧数据
     */
    @Override
    public void loadOlder() {
        loadEnhPage();
    }

    /**
     * 当前最新数据
     */
    @Override
    public void loadLatest() {
        // Sends at once on the calling thread, using the current offset, which is no longer 0
        // after earlier successes.
        requester.sendReport(deviceId, "ecg", offset, pageSize, 1, true);
    }
}
