/*
 * Pages through a device's "breath" report history as relax records and posts each batch to a
 * Handler under mode 1 (first page), 2 (older page) or 3 (newer records). The reply's JSON array
 * is turned back into text and parsed by BeanListParser. Each successful reply moves offset
 * forward by pageSize and refreshes the newest and oldest timestamps from the first and last
 * items. loadNewer and loadOlder send their requests after a one-second pause on a new thread.
 */
package com.draralor.vitaphone.activity.report.presenter;

import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.RelaxBean;
import com.draralor.vitaphone.util.BeanListParser;

import java.util.List;

import org.json.JSONArray;

public class RelaxHistoryPresenter implements ResponseCallback, PagedLoader {
    private final int pageSize;
    private Handler handler;
    private UploadRequest requester;
    private String deviceId;
    private boolean loaded;
    private boolean ended;
    private long newestTime, oldestTime;
    private int offset = 0;

    public RelaxHistoryPresenter(String deviceId, int pageSize, Handler handler){
        this.deviceId = deviceId;
        this.requester = new UploadRequest(this);
        this.pageSize = pageSize;
        // Both bounds start at construction time, so polling before any successful reply starts
        // from the moment the presenter was created.
        this.newestTime = System.currentTimeMillis();
        this.oldestTime = System.currentTimeMillis();
        this.handler = handler;
        this.ended = false;
        this.loaded = false;
    }

    private void updateTimestamps(List<RelaxBean> source) {
        if (source == null || source.size() == 0) {
            return;
        }
        // Assumes the list is ordered newest first; a null or empty list leaves both timestamps as
        // they were.
        oldestTime = source.get(source.size() - 1).getEts();
        newestTime = source.get(0).getEts();
    }

    private void loadHrPage(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The pause keeps the caller's thread free; an interrupt only shortens the wait,
                // and the request is still sent.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                requester.sendReport(deviceId, "breath", offset, pageSize, 2, true);
            }
        }).start();
    }

    private void loadHrNewer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // Sends newestTime + 1, just past the newest record seen, with -1, pageSize and
                // mode 3; the reply is used only if its action is history_report.
                requester.noopEvent(deviceId, newestTime + 1, -1, pageSize, true, 3);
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
                // A non-array rspdata makes this cast throw; the array is passed to the parser as
                // text.
                List<RelaxBean> relaxList = BeanListParser.parseRelaxBeans(((JSONArray) rspdata).toString());
                updateTimestamps(relaxList);
                // Offset grows on every success, whatever the mode, so the next older page begins
                // after everything counted so far.
                offset += pageSize;
                if (type == 1) {
                    // 首次渲染
                    sendMessage(1, relaxList);
                } else if (type == 2) {
                    // 分页渲染
                    if (relaxList == null || relaxList.size() < pageSize) {
                        // For example, pageSize 20 with 12 items returned on an older page sets
                        // ended, and isEnded then reports true.
                        ended = true;
                    }
                    sendMessage(2, relaxList);
                } else {
                    // 轮询渲染
                    sendMessage(3, relaxList);
                }
            } else {
                // On failure the mode is still posted, with null, and offset and timestamps stay
                // unchanged.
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
        loadHrNewer();
    }

    /**
     * 加载旧数据
     */
    @Override
    public void loadOlder() {
        loadHrPage();
    }

    /**
     * 当前最新数据
     */
    @Override
    public void loadLatest() {
        // Sends immediately on the calling thread with the current offset, which is no longer 0
        // after earlier successes.
        requester.sendReport(deviceId, "breath", offset, pageSize, 1, true);
    }
}
