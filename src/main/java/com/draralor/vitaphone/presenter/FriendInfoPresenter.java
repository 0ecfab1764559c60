/*
 * Starts a visit with a friend and reports the outcome to a FriendListener. loadFriendInfo stores
 * the friend, then sends the current user's pid and the friend's conversation id. onResponse
 * parses the reply as a pid and passes it on together with the stored friend.
 */
package com.draralor.vitaphone.presenter;

import com.draralor.vitaphone.activity.view.callback.FriendListener;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.util.UserUtils;

public class FriendInfoPresenter implements ResponseCallback {

    private FriendListener view;
    private FriendsInfoBean friend;
    private UploadRequest api;

    public FriendInfoPresenter(FriendListener view) {
        this.view = view;
        this.api = new UploadRequest(this);
    }

    @Override
    public void onResponse(int statusCode, Object response, int urlId, int connectionId) {

        if (statusCode == 0) {
            // The reply text must be a decimal long, so other text makes Long.parseLong throw
            // NumberFormatException.
            long pid = Long.parseLong(response.toString());
            if (view != null) {
                view.onVisitStarted(pid, friend);
            }
        } else {
            if (view != null) {
                view.onVisitFailed(statusCode);
            }
        }

    }


    public void loadFriendInfo(FriendsInfoBean friend) {
        // The reply carries only the pid, so a second call made before the first reply arrives
        // replaces the friend that the earlier reply reports.
        this.friend = friend;
        long pid = UserUtils.getPid();
        api.startVisit(pid, this.friend.getConversation_id());
    }
}
