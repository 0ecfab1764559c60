package com.draralor.vitaphone.activity.view.callback;

import com.draralor.vitaphone.bean.FriendsInfoBean;

/**
 * A started visit reports its vid as a long; a failure reports the status code as an int.
 */
public interface FriendListener {

    void onVisitStarted(long vid, FriendsInfoBean friendsInfoBean);

    void onVisitFailed(int statusCode);
}
