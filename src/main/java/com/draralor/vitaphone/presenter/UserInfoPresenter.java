/*
 * Fetches one user's profile for an ItemListener. loadUser sends the friend's pid. onResponse
 * fills a new UserInfo from the JSONObject reply on status 0, or passes any other status to
 * onLoadFailed.
 */
package com.draralor.vitaphone.presenter;

import com.draralor.vitaphone.activity.view.callback.ItemListener;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.UserInfo;

import org.json.JSONObject;

public class UserInfoPresenter implements ResponseCallback {

    private UploadRequest api;

    private ItemListener view;

    public UserInfoPresenter(ItemListener listener) {
        this.view = listener;
        api = new UploadRequest(this);
    }

    @Override
    public void onResponse(int statusCode, Object response, int urlId, int connectionId) {
        if (statusCode == 0) {
            // A null reply with status 0 still counts as loaded and reaches the view as
            // onLoaded(null), so the view must accept null.
            if (response != null) {
                UserInfo userInfo = new UserInfo();
                // The call runs on the new object and any return value is ignored, so the view
                // receives userInfo itself.
                userInfo.createFromJSONObject(((JSONObject) response));
                if (view != null) {
                    view.onLoaded(userInfo);
                }
            } else {
                if (view != null) {
                    view.onLoaded(null);
                }
            }
        } else {
            if (view != null) {
                view.onLoadFailed(statusCode);
            }
        }
    }

    /**
     * Requests the profile by the friend's pid as a string.
     */
    public void loadUser(FriendsInfoBean friend) {
        String pid = "" + friend.getPid();
        api.userProfile(pid);
    }
}
