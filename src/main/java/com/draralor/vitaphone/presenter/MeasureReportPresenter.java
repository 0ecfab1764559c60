/*
 * Loads pages of history reports of type "enh" for a pid and passes the parsed list to a
 * DataListener. onResponse ends loading for every reply. It then parses a JSONArray on status 0,
 * or reports the status with a null second argument. detach clears the view so that replies
 * arriving later are dropped.
 */
package com.draralor.vitaphone.presenter;

import com.draralor.vitaphone.activity.view.callback.DataListener;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.MeasureReportBean;
import com.draralor.vitaphone.util.BeanListParser;
import com.bravitec.app.support.Logger;

import java.util.List;

import org.json.JSONArray;

public class MeasureReportPresenter implements ResponseCallback {

    private UploadRequest api;
    private DataListener<List<MeasureReportBean>> view;

    public MeasureReportPresenter(DataListener<List<MeasureReportBean>> view) {
        this.view = view;
        api = new UploadRequest(this);
    }

    public void detach() {
        view = null;
    }

    @Override
    public void onResponse(int statusCode, Object response, int urlId, int connectionId) {
        if (view != null) {
            view.onLoadFinished();
        }
        if (statusCode == 0) {
            // The two trace lines log the time before and after parsing, so the gap between them
            // shows how long parseMeasureReports took.
            Logger.info("trace", "" + System.currentTimeMillis());
            // urlId is not checked, so every reply through this api must be a JSONArray on
            // success.
            List<MeasureReportBean> reports = BeanListParser.parseMeasureReports(((JSONArray) response).toString());
            Logger.info("trace", "" + System.currentTimeMillis());
            if (view != null) {
                view.onListLoaded(reports);
            }
        } else {
            if (view != null) {
                view.onLoadFailed(statusCode, null);
            }
        }
    }

    /**
     * pageOffset 0 marks the first page and calls onLoadStarted; loading ends in onResponse for
     * every reply. view is not null-checked here, so this must not run after detach.
     */
    public void loadReports(String pid, int pageOffset, int pageSize) {
        if (pageOffset == 0)
            view.onLoadStarted();
        api.historyReport(pid, "enh", pageOffset, pageSize, 0);
    }
}
