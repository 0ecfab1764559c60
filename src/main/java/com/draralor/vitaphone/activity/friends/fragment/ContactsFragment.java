/*
 * Lists the signed-in user's contacts, with the user's own entry pinned first, and routes taps to
 * chat, self-detail or friend-detail screens. onCreate reads the account, builds the views and an
 * adapter over a shared LinkedList, fills that list, and then registers a broadcast receiver that
 * onDestroy unregisters. reloadFriends refills the same list in place, so the adapter bound once
 * in initViews keeps seeing current rows. Tapping a chat contact that has no cached session asks
 * FriendInfoPresenter for one, and the FriendListener callbacks onVisitStarted or onVisitFailed
 * finish that request. A new-friend badge follows a per-account flag kept in DevicePrefs.
 */
package com.draralor.vitaphone.activity.friends.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.ChatActivity;
import com.draralor.vitaphone.activity.friends.DetailActivity;
import com.draralor.vitaphone.activity.friends.NewFriendActivity;
import com.draralor.vitaphone.activity.friends.SelfDetailActivity;
import com.draralor.vitaphone.activity.friends.VitaDoctorListActivity;
import com.draralor.vitaphone.activity.friends.adapter.ContactsAdapter;
import com.draralor.vitaphone.activity.view.callback.FriendListener;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.MessageBean;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.message.entity.Conversation;
import com.draralor.vitaphone.presenter.FriendInfoPresenter;
import com.draralor.vitaphone.util.DevicePrefs;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.ErrorMessages2;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ContactsFragment extends BaseFragment implements AdapterView.OnItemClickListener, FriendListener, View.OnClickListener {
    private static final String TAG = ContactsFragment.class.getSimpleName();
    private ListView friendsList;
    private View myNewFriendView;
    private View vitaDoctorView;
    private ImageView newFriendBadge;
    /**
     * Backing list of the adapter; it is cleared and refilled but never replaced, because the
     * adapter holds this exact instance.
     */
    private LinkedList<FriendsInfoBean> friends;
    private ContactsAdapter adapter;
    /**
     * Key for the new-friend flag in DevicePrefs; it stays null when initAccount finds no
     * logged-in user.
     */
    private String account;
    private VitaPhoneApplication app;

    /**
     * Caches the application and the account. With no logged-in user it finishes the host activity
     * and leaves account unset, yet onCreate still goes on to build the views.
     */
    private void initAccount() {
        app = (VitaPhoneApplication) getActivity().getApplication();
        if (app.getUserInfo() == null) {
            getActivity().finish();
            return;
        }
        account = app.getUserInfo().getAccount();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        newFriendBadge = (ImageView) findContentView(R.id.iv_new_friend_invitation);
        myNewFriendView = findContentView(R.id.ll_my_new_friend);
        myNewFriendView.setOnClickListener(this);
        vitaDoctorView = findContentView(R.id.ll_vita_docotr);
        vitaDoctorView.setOnClickListener(this);
        friendsList = (ListView) findContentView(R.id.lv_friends);
        friends = new LinkedList<FriendsInfoBean>();
        // The adapter gets this very list, so the in-place edits in reloadFriends appear after
        // notifyDataSetChanged.
        adapter = new ContactsAdapter(getActivity(), 0, friends);

        friendsList.setAdapter(adapter);
        friendsList.setOnItemClickListener(this);
    }

    private void reloadFriends() {
        // Rebuilds the rows: the self entry first, then the stored friends for the user's aid with
        // repeated pids dropped. Without a user the list stays empty, but the adapter is still
        // notified so stale rows disappear.
        friends.clear();
        FriendsInfoBean mySelfBean = buildSelfFriend();
        if (mySelfBean == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        friends.add(mySelfBean);
        List<FriendsInfoBean> beanList = FriendsInfoBean.findAllFriend(app.getUserInfo().getAid());
        removeDuplicates(beanList);
        friends.addAll(beanList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 构建自己的假数据
     */
    private FriendsInfoBean buildSelfFriend() {
        // Builds an unsaved row for the current user with relation "1", which onItemClick sends to
        // SelfDetailActivity. The full name is the surname followed by the first name, with no
        // separator. Returns null and finishes the activity when no user is logged in.
        UserInfo userInfo = ((VitaPhoneApplication) getActivity().getApplication()).getUserInfo();
        if (userInfo == null) {
            getActivity().finish();
            return null;
        }
        Logger.info(TAG, userInfo.toString());
        String fullName = userInfo.getSurname() + userInfo.getFirstname();
        FriendsInfoBean bean = new FriendsInfoBean();
        String account = userInfo.getAccount();
        bean.setRelation("1");
        bean.setUsername(account);
        bean.setFullName(fullName);
        bean.setSurname(userInfo.getSurname());
        bean.setFirstname(userInfo.getFirstname());
        bean.setPid(userInfo.getPid());
        return bean;
    }

    /**
     * 去除pid相同的（即去除重复的）
     */
    private void removeDuplicates(List<FriendsInfoBean> list) {//删除重复的关系人
        // Keeps the first bean for each pid, in list order, and edits the list in place. Example
        // with pids [5,7,5,9,7]: at i=2 the pid 5 was already seen, so that bean is removed, and
        // i-- makes the next step re-check index 2, which now holds 9. The result is [5,7,9].
        List<Long> temps = new ArrayList<Long>();
        for (int i = 0; i < list.size(); i++) {
            if (temps.contains(list.get(i).getPid())) {
                list.remove(list.get(i));
                i--;
            } else {
                temps.add(list.get(i).getPid());
            }
        }
    }

    public void refreshNewFriendBadge() {
        // The same check is repeated in onResume, so the badge is also resynced whenever the
        // fragment returns.
        if (DevicePrefs.hasNewFriend(account)) {
            newFriendBadge.setVisibility(View.VISIBLE);
        } else {
            newFriendBadge.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The adapter is redrawn for either action before the branch runs.
            adapter.notifyDataSetChanged();
            if (action.equals("action.refreshNewFriend")) {
                // Setting the flag before redrawing keeps the badge on until the user opens
                // NewFriendActivity through onClick.
                DevicePrefs.setNewFriend(app.getUserInfo().getAccount(), true);
                refreshNewFriendBadge();
            } else if (action.equals("action.refreshAddFriend")) {
                // A friend was added, so the whole list is rebuilt from storage.
                reloadFriends();
            }
        }
    };

    @Override
    public void onVisitStarted(long vid, FriendsInfoBean bean) {
        // Success path of the session request made in onItemClick. It closes the loading dialog,
        // stores a start-type message from the own aid to the friend's aid, upserts the
        // conversation with the start text and unread 0, and caches vid under the friend's aid.
        // That cache lets the next tap on this contact skip the request and open chat directly.
        DialogUtils.dismissLoadingDialog();
        // One timestamp is shared by the saved message and the conversation entry, so both record
        // the same instant.
        long currentTime = System.currentTimeMillis();
        MessageBean messageBean = new MessageBean();
        messageBean.setMessageFrom(bean.getSelfaid() + "");
        messageBean.setMessageTo(bean.getAid() + "");
        messageBean.setMessageTime(currentTime);
        messageBean.setConversation_id(bean.getConversation_id());
        messageBean.setMessageStatus(MessageBean.MESSAGE_STATUS_SUCCESS);
        messageBean.setMessageType(MessageBean.MESSAGE_TYPE_START);
        messageBean.save();
        String str = getString(R.string.start_interrogation);
        Conversation.upsertWithUnread("" + bean.getAid(), "" + bean.getSelfaid(), str, currentTime,
                bean.getSurname() + bean.getFirstname(), 0);
        UserUtils.saveVid(vid, "" + bean.getAid());
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("data", bean);
        intent.putExtra("vid", vid);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_contacts);
        initAccount();
        initViews();
        reloadFriends();
        // The receiver is registered on the host activity here and unregistered in onDestroy, so
        // the two calls must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.refreshNewFriend");
        filter.addAction("action.refreshAddFriend");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onVisitFailed(int code) {
        // Failure path of the session request: it hides the loading dialog and shows the error
        // text mapped from the code.
        DialogUtils.dismissLoadingDialog();
        DialogUtils.showToast(getActivity(), ErrorMessages2.getErrorMessage(code, null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_my_new_friend:
                Intent intent = new Intent(getActivity(), NewFriendActivity.class);
                startActivity(intent);
                // Clearing the flag here means that onResume hides the badge when the user comes
                // back.
                DevicePrefs.setNewFriend(account, false);
                break;
            case R.id.ll_vita_docotr:
                startActivity(new Intent(getActivity(), VitaDoctorListActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendsInfoBean bean = (FriendsInfoBean) parent.getItemAtPosition(position);

        // Relation "0" opens chat. A cached vid of 0 means no session yet, so one is requested and
        // chat opens from onVisitStarted. Relations other than "0" and "1" open the detail page.
        if ("0".equals(bean.getRelation())) {
            long vid = UserUtils.getVid("" + bean.getAid());

            if (vid == 0) {
                DialogUtils.showLoadingDialog(getActivity(), getString(R.string.request_session));
                // A new presenter is created for each tap with this fragment as its listener, so
                // the result arrives at onVisitStarted or onVisitFailed.
                FriendInfoPresenter presenter = new FriendInfoPresenter(this);
                presenter.loadFriendInfo(bean);
            } else {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("data", bean);
                intent.putExtra("vid", UserUtils.getVid("" + bean.getAid()));
                startActivity(intent);
            }
        } else if ("1".equals(bean.getRelation())) { // 头部显示的自己
            Intent intent = new Intent(getActivity(), SelfDetailActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("data", bean);
            startActivity(intent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows each time the fragment comes back, for example after NewFriendActivity
        // has cleared the flag.
        adapter.notifyDataSetChanged();
        if (DevicePrefs.hasNewFriend(account)) {
            newFriendBadge.setVisibility(View.VISIBLE);
        } else {
            newFriendBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
    }

}
