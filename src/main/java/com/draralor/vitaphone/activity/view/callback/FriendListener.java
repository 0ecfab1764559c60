package com.draralor.vitaphone.activity.view.callback;

import com.draralor.vitaphone.bean.FriendsInfoBean;

/**
 * Selection reports a long position; status changes use an int.
 */
public interface FriendListener {

    void onFriendSelected(long position, FriendsInfoBean friendsInfoBean);

    void onFriendStatusChanged(int position);
}
