/*
 * Sends friend-invite and invite-response requests and routes each server reply, by request type,
 * to the matching optional listener. The three kinds are old-user invite, user search and invite
 * receipt. Each listener gets the server state plus a message, which is empty on success, and a
 * search also delivers the found user. One listener is held per kind, so setting a new one
 * replaces the old one.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.InviteFriendBean;
import com.bravitec.app.support.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendManager implements ResponseCallback {
    public static final String TAG = InviteFriendManager.class.getSimpleName();
    private OldUsersInviteListener oldUsersListener;
    private SearchUserListener searchListener;
    private ReceiveInviteListener receiveListener;

    private UploadRequest requester;

    public InviteFriendManager() {
        requester = new UploadRequest(this);
    }

    public interface OldUsersInviteListener {
        void onOldUsersInviteResult(int state, String message);
    }

    public interface SearchUserListener {
        void onSearchResult(int state, InviteFriendBean inviteFriendBean, String message);
    }

    public interface ReceiveInviteListener {
        void onReceiveInviteResult(int state, String message);
    }

    private void notifySearchResult(int state, InviteFriendBean inviteFriendBean, String message) {
        if (searchListener != null) {
            searchListener.onSearchResult(state, inviteFriendBean, message);
        }
    }

    private void notifyOldUsersResult(int state, String message) {
        if (oldUsersListener != null) {
            oldUsersListener.onOldUsersInviteResult(state, message);
        }
    }

    private void notifyReceiveResult(int state, String message) {
        if (receiveListener != null) {
            receiveListener.onReceiveInviteResult(state, message);
        }
    }

    @Override
    public void onResponse(int state, Object responseObject, int reqType, int connectionId) {
        Logger.info(TAG, "state:" + state);
        InviteFriendBean createRearchFriendFromJSONObject;
        // On failure, this kind and the search kind cast the response object to String before
        // handing it on.
        if (reqType == R.string.invate_old_users) {
            if (state == 0) {
                Logger.info(TAG, "邀请json数据：" + responseObject.toString());
                notifyOldUsersResult(state, "");
            } else {
                notifyOldUsersResult(state, (String) responseObject);
            }
        } else if (reqType == R.string.search_user) {
            if (state == 0) {
                JSONArray userListSource = (JSONArray) responseObject;
                // No matches still counts as state 0 and is delivered with a null user and an
                // empty message.
                if (userListSource == null || userListSource.length() == 0) {
                    notifySearchResult(state, null, "");
                    return;
                }
                try {
                    // Only the first match is used, and any further rows are ignored.
                    JSONObject userJsonObject = userListSource.getJSONObject(0);
                    Logger.info(TAG, userJsonObject.toString());
                    createRearchFriendFromJSONObject = InviteFriendBean
                            .createRearchFriendFromJSONObject(userJsonObject);
                    notifySearchResult(state, createRearchFriendFromJSONObject, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                notifySearchResult(state, null, (String) responseObject);
            }
        } else if (reqType == R.string.receive_old_invate_new) {
            if (state == 0) {
                notifyReceiveResult(state, "");
            } else {
                // String concatenation turns a null response object into the text "null" instead
                // of failing.
                notifyReceiveResult(state, responseObject + "");
            }
        }
    }

    /**
     * inviteFriendBean must not be null, because toString() is called on it for the log.
     */
    public void sendInvite(InviteFriendBean inviteFriendBean) {
        Logger.info(TAG, "邀请bean：" + inviteFriendBean.toString());
        requester.inviteFriend(inviteFriendBean);
    }

    public void setOldUsersListener(OldUsersInviteListener listener) {
        this.oldUsersListener = listener;
    }

    public void setReceiveListener(ReceiveInviteListener listener) {
        this.receiveListener = listener;
    }

    /**
     * Forwards the doctor token, the accept flag and the inviting account to receiveInvite.
     */
    public void inviteUser(String doctorToken, boolean isInvite, String inviteUserAccount) {
        requester.receiveInvite(doctorToken, isInvite, inviteUserAccount);
    }
}
