/*
 * Pages through and uploads image cases for the current user and reports to a CaseSelectListener.
 * uploadImageCase requests a page through getMh, and uploadImages sends files through uploadMh.
 * onResponse ends loading first, then picks a handler by urlId: an upload_mh reply is parsed by
 * parseImageCase into one ImageCaseInfo, and a get_mh reply becomes a list through BeanListParser.
 * detach clears the view so that later replies are dropped.
 */
package com.draralor.vitaphone.presenter;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.view.callback.CaseSelectListener;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.ImageCaseInfo;
import com.draralor.vitaphone.bean.ImageDetail;
import com.draralor.vitaphone.util.BeanListParser;
import com.draralor.vitaphone.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageCasePresenter implements ResponseCallback {

    private CaseSelectListener view;
    private UploadRequest api;

    public ImageCasePresenter(CaseSelectListener view) {
        this.view = view;
        this.api = new UploadRequest(this);
    }

    /**
     * Builds a case from mhid, location and the two parallel arrays mhfids and mhfilenames, and
     * stamps checkts with the current time and pid with the current user's pid. A missing key or
     * wrong type throws JSONException, which is printed and swallowed, so the caller gets the
     * object as filled up to the failure instead of an error.
     */
    private ImageCaseInfo parseImageCase(JSONObject jsonObject) {
        ImageCaseInfo caseInfo = new ImageCaseInfo();
        try {
            long mhid = jsonObject.getLong("mhid");
            JSONArray mhfids = jsonObject.getJSONArray("mhfids");
            JSONArray mhfilenames = jsonObject.getJSONArray("mhfilenames");
            String location = jsonObject.getString("location");
            caseInfo.setCheckts(System.currentTimeMillis());
            caseInfo.setId(mhid);
            caseInfo.setLocation(location);
            caseInfo.setPid(UserUtils.getPid());
            List<Object> data = new ArrayList<>();
            // mhfids sets the length and the arrays pair by index. For example, 3 ids and 2 names
            // throw at index 2 before setImageList runs, and extra names are ignored.
            for (int i = 0; i < mhfids.length(); i++) {
                ImageDetail detail = new ImageDetail();
                detail.setId(mhfids.getLong(i));
                detail.setFilename(mhfilenames.getString(i));
                data.add(detail);
            }
            caseInfo.setImageList(data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return caseInfo;
    }

    public void detach() {
        view = null;
    }

    public void uploadImageCase(int page, int size, int sort) {
        // Only page 0 shows the loading state, while onResponse ends loading for every reply.
        if (page == 0 && view != null) {
            view.onLoadStarted();
        }
        api.getMh(UserUtils.getPid(), page, size, sort);
    }

    @Override
    public void onResponse(int statusCode, Object response, int urlId, int connectionId) {
        // Loading ends on every reply, whatever its urlId or status, before the reply is dispatched.
        if (view != null) {
            view.onLoadFinished();
        }
        // A reply with any other urlId only ends loading.
        if (urlId == R.string.upload_mh) {
            if (statusCode == 0) {
                ImageCaseInfo imageCaseInfo = parseImageCase((JSONObject) response);
                if (view != null) {
                    view.onImageCaseUploaded(imageCaseInfo);
                }
            } else {
                if (view != null) {
                    view.onRequestFailed(statusCode);
                }
            }
        } else if (urlId == R.string.get_mh) {
            if (statusCode == 0) {
                // The parsed array is turned back into text for BeanListParser to parse again.
                List<ImageCaseInfo> cases = BeanListParser.parseImageCases(((JSONArray) response).toString());
                if (view != null) {
                    view.onCasesLoaded(cases);
                }
            } else {
                if (view != null) {
                    view.onRequestFailed(statusCode);
                }
            }
        }
    }

    public void uploadImages(List<String> files, int location) {
        api.uploadMh(files, location, UserUtils.getPid());
    }
}
