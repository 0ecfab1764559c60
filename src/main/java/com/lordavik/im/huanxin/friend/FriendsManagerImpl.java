/*
 * Bridges the app's contact operations to two back ends: the Hyphenate EMClient contact manager
 * for sending and accepting invitations, and the app's UploadRequest HTTP layer for loading the
 * friend list and searching users. Each HTTP method builds an UploadRequest around an anonymous
 * ResponseCallback and then fires one request, so results reach the caller later through
 * onResponse. The Hyphenate calls block and report through the callback before returning. Every
 * callback parameter may be null and is checked before use.
 */
package com.lordavik.im.huanxin.friend;

import android.text.TextUtils;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.util.BeanListParser;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.support.Logger;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.lordavik.im.chat.contact.FriendManager;
import com.lordavik.im.chat.contact.FriendOperationCallback;
import com.lordavik.im.chat.contact.FriendsCallback;
import com.lordavik.im.chat.contact.LoginCallback;
import com.lordavik.im.chat.contact.ResultCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsManagerImpl implements FriendManager {

    private static final String TAG = FriendsManagerImpl.class.getSimpleName();

    @Override
    public void loadFriends(final FriendsCallback callback) {
        Logger.info(TAG, "getAllFrinds");
        // Code 0 means success and the result is cast to JSONArray, then turned back into text
        // because BeanListParser.parseFriends takes a JSON string; any other code becomes error -1
        // with a fixed message, dropping the server code.
        UploadRequest request = new UploadRequest(new ResponseCallback() {
            @Override
            public void onResponse(int code, Object result, int urlId, int connectionId) {
                if (code == 0) {
                    List<FriendsInfoBean> list = BeanListParser.parseFriends(((JSONArray) result).toString());
                    if (callback != null) {
                        callback.onFriendsLoaded(list);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-1, "失败");
                    }
                }
            }
        });
        // The request is keyed by the current user's pid from UserUtils and is fired only after
        // its callback is attached.
        request.getUserList(UserUtils.getPid());
    }


    @Override
    public void login(String username, LoginCallback callback) {
        try {
            // Accepts a pending contact invitation from username through Hyphenate; the call
            // blocks, so onSuccess runs on the caller's thread.
            EMClient.getInstance().contactManager().acceptInvitation(username);
            if (callback != null) {
                callback.onSuccess();
            }
            Logger.info(TAG, "接收好友邀请成功");
        } catch (HyphenateException e) {
            if (callback != null) {
                callback.onError(-1, "fail");
            }
            Logger.info(TAG, "接收好友邀请失败");
            e.printStackTrace();
        }
    }

    @Override
    public void addFriend(String friendAccount, String reason, FriendOperationCallback callback) {
        try {
            // Success is reported as soon as addContact returns without throwing, with reason
            // passed along as the invitation text.
            EMClient.getInstance().contactManager().addContact(friendAccount, reason);
            if (callback != null) {
                callback.onSuccess();
            }
            Logger.info(TAG, "addFriend成功");
        } catch (HyphenateException e) {
            if (callback != null) {
                // The error text joins Hyphenate's code and message with "==", so code 2 with
                // message m gives "2==m".
                callback.onError(-1, e.getErrorCode() + "==" + e.getMessage());
            }
            Logger.info(TAG, "addFriend失败");
            e.printStackTrace();
        }
    }

    @Override
    public void addFriendWithResult(String account, String aid, final ResultCallback callback) {
        UploadRequest request = new UploadRequest(new ResponseCallback() {
            @Override
            public void onResponse(int code, Object result, int urlId, int connectionId) {
                // The urlId tells the two searches apart. The account search answers with a
                // JSONArray of friends, and the aid search with a single JSONObject.
                if (urlId == R.string.search_user) {
                    if (code == 0) {
                        if (callback != null) {
                            // An empty JSONArray still prints as "[]", so the false branch is
                            // taken only for a null result; an empty array goes to parseFriends
                            // and onResult(true, ...).
                            if (result == null || TextUtils.isEmpty((((JSONArray) result).toString()))) {
                                callback.onResult(false, null);
                            } else {
                                callback.onResult(true, BeanListParser.parseFriends(((JSONArray) result).toString()));
                            }
                        }
                    } else {
                        if (callback != null) {
                            // A non-zero code delivers onComplete and no onResult, so a failed
                            // search never yields a result value.
                            callback.onComplete();
                        }
                    }
                } else {
                    if (code == 0) {
                        if (callback != null) {
                            // An empty JSONObject prints as "{}", so here too only a null result
                            // reaches onResult(false, null).
                            if (result == null || TextUtils.isEmpty((((JSONObject) result).toString()))) {
                                callback.onResult(false, null);
                            } else {
                                // This search yields one bean rather than a list, so the second
                                // argument of onResult differs in type between the two searches.
                                FriendsInfoBean resultBean = FriendsInfoBean.createBeanFromJSONObject((JSONObject) result);
                                callback.onResult(true, resultBean);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }

            }
        });
        // TextUtils.isEmpty is true for null and "", so a missing aid searches by account; any
        // non-empty aid takes precedence and account is ignored.
        if (TextUtils.isEmpty(aid)) {
            request.searchUser(account);
        } else
            request.searchUserAidAll(aid);
    }
}
