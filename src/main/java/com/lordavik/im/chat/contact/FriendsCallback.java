/*
 * Delivers the loaded friends as FriendsInfoBean records, or an error code and message.
 */
package com.lordavik.im.chat.contact;

import com.draralor.vitaphone.bean.FriendsInfoBean;

import java.util.List;

public interface FriendsCallback {
    void onFriendsLoaded(List<FriendsInfoBean> friends);
    void onError(int errorCode, String errorMsg);
}
