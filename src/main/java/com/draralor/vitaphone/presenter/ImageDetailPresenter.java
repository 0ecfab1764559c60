package com.draralor.vitaphone.presenter;

import com.draralor.vitaphone.activity.view.callback.DataListener;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.ImageDetail;
import com.draralor.vitaphone.util.BeanListParser;
import com.draralor.vitaphone.util.UserUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * Loads the images of one record by recordId. onLoadStarted before the request and onLoadFinished
 * on any reply bracket the load.
 */
public class ImageDetailPresenter implements ResponseCallback {

    private DataListener view;
    private UploadRequest api;
    private long recordId;

    public ImageDetailPresenter(DataListener view, long recordId) {
        this.view = view;
        this.api = new UploadRequest(this);
        this.recordId = recordId;
    }

    public void loadDetails() {
        if (view != null) {
            view.onLoadStarted();
        }
        api.getImageId(UserUtils.getPid(), recordId);
    }

    @Override
    public void onResponse(int statusCode, Object response, int urlId, int connectionId) {
        if (view != null) {
            view.onLoadFinished();
        }
        // urlId is not checked, so every reply through this api is read as the image array.
        if (statusCode == 0) {
            List<ImageDetail> images = BeanListParser.parseImageDetails(((JSONArray) response).toString());
            if (view != null) {
                view.onListLoaded(images);
            }
        } else {
            if (view != null) {
                // Failures pass the status code to the view with a null list.
                view.onLoadFailed(statusCode, null);
            }
        }
    }
}
