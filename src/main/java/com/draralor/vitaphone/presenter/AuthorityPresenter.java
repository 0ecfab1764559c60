package com.draralor.vitaphone.presenter;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.view.callback.ItemListener;
import com.draralor.vitaphone.activity.view.callback.OnRangeChangeListener;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.AuthorityBean;
import com.draralor.vitaphone.bean.FriendsInfoBean;

import org.json.JSONObject;

/**
 * Sends authority requests for a friend and routes each reply by its urlId.
 */
public class AuthorityPresenter implements ResponseCallback {

    private ItemListener userView;
    private OnRangeChangeListener dynamicView;
    private UploadRequest api;

    private int pendingSys = 0;
    private int pendingDia = 0;
    private int pendingSwitch = 0;

    public AuthorityPresenter(ItemListener userView, OnRangeChangeListener dynamicView) {
        this.userView = userView;
        this.dynamicView = dynamicView;
        this.api = new UploadRequest(this);
    }

    /**
     * Drops both views; replies that arrive later are ignored, since every view call is
     * null-checked.
     */
    public void detach() {
        userView = null;
        dynamicView = null;
    }

    @Override
    public void onResponse(int statusCode, Object response, int urlId, int connectionId) {
        // Only get_authority replies go to userView; every other urlId is handled as an authority
        // change for dynamicView.
        if (urlId == R.string.get_authority) {
            if (statusCode == 0) {
                if (response != null && !"null".equals(response)) {
                    AuthorityBean authority = AuthorityBean.createFromJSONObject((JSONObject) response);
                    if (userView != null) {
                        userView.onLoaded(authority);
                    }
                }
            } else {
                if (userView != null) {
                    userView.onLoadFailed(statusCode);
                }
            }
        } else {
            if (statusCode == 0) {
                if (dynamicView != null) {
                    // Codes 1000 to 1002 match the request codes in requestFriendData and report
                    // the value stored for them. Any other code is reported as a failed change
                    // with status 0.
                    switch (connectionId) {
                        case 1000:
                            dynamicView.onAuthorityChanged(pendingSwitch, connectionId);
                            break;
                        case 1001:
                            dynamicView.onAuthorityChanged(pendingSys, connectionId);
                            break;
                        case 1002:
                            dynamicView.onAuthorityChanged(pendingDia, connectionId);
                            break;
                        default:
                            dynamicView.onAuthorityChangeFailed(statusCode, connectionId);
                    }

                }
            } else {
                if (dynamicView != null) {
                    dynamicView.onAuthorityChangeFailed(statusCode, connectionId);
                }
            }
        }

    }

    public void requestFriendAccount(FriendsInfoBean selectedUser) {
        long target = selectedUser.getSelfaid();
        long self = selectedUser.getConversation_id();
        api.getAuthority(target, self, "account");
    }

    /**
     * Stores value before sending, so a second request of the same type overwrites the value an
     * earlier pending reply will report.
     */
    public void requestFriendData(String authKey, int value, String authType, int requestCode, FriendsInfoBean selectedUser) {
        // keep the requested value per type so the response can report it back
        switch (requestCode) {
            case 1000:
                pendingSwitch = value;
                break;
            case 1001:
                pendingSys = value;
                break;
            case 1002:
                pendingDia = value;
                break;
        }
        long to = selectedUser.getSelfaid();
        long from = selectedUser.getConversation_id();
        api.changeAuthority(authKey, value, authType, requestCode, to, from);
    }

}
