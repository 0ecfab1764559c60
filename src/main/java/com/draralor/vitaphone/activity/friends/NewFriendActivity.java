/*
 * Shows the signed-in user's friend invitations, read from InviteFriend storage by the user's pid,
 * and lets each row be accepted or refused. onCreate clears the account's new-friend flag, fills
 * friendList and hands that same list object to FriendRequestAdapter. A receiver for
 * "action.refreshNewFriend" refills the list in place and redraws, and onDestroy unregisters it.
 * Accepting calls changeFriend on a fresh UploadRequest; on success it logs into IM, marks the
 * invite accepted and synced, adds the friend-table row and broadcasts "action.refreshAddFriend".
 * Refusing only sets state 2 and saves the row locally.
 */
package com.draralor.vitaphone.activity.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.ResponseMessages;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.measure.FriendListManager;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.measure.InviteFriendManager;
import com.draralor.vitaphone.message.entity.InviteFriend;
import com.draralor.vitaphone.util.DevicePrefs;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.JsonUtils;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.support.Logger;
import com.lordavik.im.chat.IMManager;
import com.lordavik.im.chat.contact.LoginCallback;

import java.util.List;

import org.json.JSONObject;

public class NewFriendActivity extends BaseTitleActivity implements Handler.Callback, ResponseCallback {

    /**
     * Log tag for Logger calls in both the activity and the inner adapter.
     */
    private static final String TAG = NewFriendActivity.class.getSimpleName();

    private ListView listView;
    private FriendRequestAdapter adapter;
    /**
     * Same instance as the adapter's friends list; the refresh receiver mutates it in place, so
     * reassigning this field would leave the adapter showing the old list.
     */
    private List<InviteFriend> friendList;
    private UploadRequest presenter;
    private Handler handler;

    private Context context;
    private VitaPhoneApplication application;

    /**
     * Must run before initView and before any broadcast arrives, since the refresh receiver and
     * addFriend read the application field set here.
     */
    private void initData() {
        presenter = new UploadRequest(this);
        // Handler(Callback) binds to the calling thread's looper; called from onCreate, messages
        // are handled on the main thread.
        handler = new Handler(this);
        application = (VitaPhoneApplication) getApplication();
    }

    private void initView() {
        VitaPhoneApplication application = (VitaPhoneApplication) this.getApplication();
        listView = (ListView) findViewById(R.id.lv_new_friend);
        // 新朋友请求列表
        friendList = InviteFriend.listByPid(application.getUserInfo().getPid());
        // The adapter keeps a reference to friendList rather than a copy, which is what lets the
        // receiver's clear/addAll show up after notifyDataSetChanged.
        adapter = new FriendRequestAdapter(NewFriendActivity.this, friendList, R.layout.list_new_friend);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResponse(int code, Object o, int action, int requestCode) {
        // Every response is logged, but only a code 0 reply for get_new_friend_invate_info_new is
        // forwarded, as message what=20000 carrying the payload.
        Logger.info(TAG, "state:" + code + " /data = " + o);
        if (action == R.string.get_new_friend_invate_info_new && code == 0) {
            handler.obtainMessage(20000, o).sendToTarget();
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(this.getString(R.string.my_new_friend));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setContentView(R.layout.activity_new_friend);
        VitaPhoneApplication application = (VitaPhoneApplication) this.getApplication();
        // Opening this screen clears the new-friend flag for the current account.
        DevicePrefs.setNewFriend(application.getUserInfo().getAccount(), false);
        context = this;
        initData();
        initView();
        // Registered after initView so friendList and adapter are non-null by the time onReceive
        // can touch them.
        IntentFilter intentFilter = new IntentFilter() ;
        intentFilter.addAction("action.refreshNewFriend");
        registerReceiver(refreshReceiver, intentFilter) ;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; the receiver is an instance field, so the same
        // object is unregistered.
        unregisterReceiver(refreshReceiver) ;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not just the first start.
        presenter.noopFive();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.refreshNewFriend")) {
                // A refresh broadcast also clears the new-friend flag, since the list is visible
                // while it arrives.
                DevicePrefs.setNewFriend(application.getUserInfo().getAccount(), false);
                // 适配器持有同一个列表，刷新时只替换其内容
                friendList.clear();
                List<InviteFriend> refreshed = InviteFriend.listByPid(application.getUserInfo().getPid());
                // If listByPid returns null, the list stays empty and no rows are shown.
                if (refreshed != null) {
                    friendList.addAll(refreshed);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

        }
        return false;
    }

    /**
     * Binds InviteFriend rows to list_new_friend views and runs the accept and refuse actions. It
     * has its own UploadRequest and Handler; a successful receive_old_invate_new reply is turned
     * into message 200, which reloads the friend list and marks the row at oldPosition accepted.
     */
    public class FriendRequestAdapter extends BaseAdapter implements Handler.Callback, ResponseCallback {

        private int layoutRes;
        private List<InviteFriend> friends;
        private Context context;
        private LayoutInflater inflater;
        private UploadRequest presenter;
        private Handler handler;
        /**
         * Position of the row whose add button last received ACTION_UP; handleMessage case 200
         * reads it, so it refers to the most recent tap.
         */
        private int oldPosition;

        public FriendRequestAdapter(Context context, List<InviteFriend> list, int layoutRes) {
            this.context = context;
            this.friends = list;
            this.layoutRes = layoutRes;
            inflater = LayoutInflater.from(context);
            presenter = new UploadRequest(this);
            handler = new Handler(this);
            utils = new InviteFriendManager();
        }

        private InviteFriendManager utils;

        /**
         * 拒绝添加好友
         */
        private void refuseInvite(int position) {
            InviteFriend friend = friends.get(position);
            friends.get(position).setState(2);
            friend.save();
            notifyDataSetChanged();
        }

        /**
         * 确认添加好友
         */
        private void addFriend(final int position) {
            final InviteFriend friend = friends.get(position);
            final String account = friend.getInviteAccount();
            // The IM login account is the huanxin string resource followed by the inviter's
            // account.
            final String imAccount = getString(R.string.huanxin) + account;
            DialogUtils.showLoadingDialog(context, getString(R.string.add_device_ing));
            // A new UploadRequest with an anonymous callback is used per tap so the reply is tied
            // to this position, account and imAccount rather than to the adapter's shared
            // callback.
            new UploadRequest(new ResponseCallback() {
                @Override
                public void onResponse(int code, Object o, int action, int requestCode) {
                    // On code 0 with a body, conversation_id is read and the loading dialog stays
                    // up until IM login finishes; a null body counts as failure.
                    if ( code == 0) {
                        if (null != o) {
                            final long conversationId = JsonUtils.getLong((JSONObject) o, "conversation_id");
                            IMManager.getInstance().login(imAccount, new LoginCallback() {
                                @Override
                                public void onSuccess() {
                                    DialogUtils.dismissLoadingDialog();
                                    // Order on IM success: mark accepted in storage, set state 1
                                    // and redraw, insert the friend row with the conversation id,
                                    // broadcast refreshAddFriend, then mark synced.
                                    InviteFriend.markAccepted(account, UserUtils.getPid() + "");
                                    friends.get(position).setState(1);
                                    FriendRequestAdapter.this.notifyDataSetChanged();
                                    FriendsInfoBean.insertFriendTable(friend, conversationId);
                                    Intent intent = new Intent();
                                    intent.setAction("action.refreshAddFriend");
                                    context.sendBroadcast(intent);
                                    InviteFriend.markSynced(account, UserUtils.getPid() + "");
                                }

                                @Override
                                public void onError(int i, String errorInfo) {
                                    // On IM login failure only the dialog is closed; the row keeps
                                    // state 0 so both buttons stay available for another try.
                                    DialogUtils.dismissLoadingDialog();
                                }
                            });
                        } else {
                            DialogUtils.dismissLoadingDialog();
                            DialogUtils.showToast(context, getString(R.string.add_device_fail));
                        }
                    } else if (code == 503) {
                        DialogUtils.dismissLoadingDialog();
                        DialogUtils.showToast(context, ResponseMessages.getErrorMessage(code, null));
                        InviteFriend.markAccepted(account, UserUtils.getPid() + "");
                        friends.get(position).setState(1);
                        FriendRequestAdapter.this.notifyDataSetChanged();
                    } else {
                        DialogUtils.dismissLoadingDialog();
                        DialogUtils.showToast(context, ResponseMessages.getErrorMessage(code, null));
                    }
                }
            }).changeFriend(1, account,  application.getUserInfo().getAid() + "");
        }

        @Override
        public void onResponse(int code, Object o, int action, int requestCode) {
            // The dialog is closed for every reply, whatever its action or code.
            DialogUtils.dismissLoadingDialog();
            if (action == R.string.receive_old_invate_new) {
                if (code == 0) {
                    handler.sendEmptyMessage(200);
                } else {
                    // On a non-zero code the payload is cast to String for the toast, so this
                    // branch expects the error object to be text.
                    DialogUtils.showToast(context, (String) o);
                }
            }
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * One holder field shared by all rows; each getView call reassigns it before use.
         */
        ViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled views reuse the ViewHolder stored in their tag, avoiding a fresh inflate
            // and findViewById per row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(layoutRes, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.hasAddView = (TextView) convertView.findViewById(R.id.tv_has_add);
                holder.addButton = (Button) convertView.findViewById(R.id.btn_add);
                holder.refuseButton = (Button) convertView.findViewById(R.id.btn_refuse);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //同意
            holder.addButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        View otherView = inflater.inflate(layoutRes, null);
                        otherView.findViewById(v.getId()).setAlpha((float) 0.3);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        View otherView = inflater.inflate(layoutRes, null);
                        otherView.findViewById(v.getId()).setAlpha((float) 1.0);
                        // Recorded before addFriend so a later message 200 updates this same row.
                        oldPosition = position;
                        addFriend(position);
                    }
                    return false;
                }
            });

            //拒绝
            holder.refuseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refuseInvite(position);
                }
            });

            //绑定数据
            holder.nameView.setText(friends.get(position).getFullName());
            // State decides the row's controls: 1 shows invite_has_add, 0 shows both buttons, and
            // any other value, such as the 2 set by refuseInvite, shows invite_out_time.
            int state = friends.get(position).getState();

            if (state == 1) {
                holder.addButton.setVisibility(View.GONE);
                holder.refuseButton.setVisibility(View.GONE);
                holder.hasAddView.setVisibility(View.VISIBLE);
                holder.hasAddView.setText(context.getString(R.string.invite_has_add));
            } else if (state == 0) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.refuseButton.setVisibility(View.VISIBLE);
                holder.hasAddView.setVisibility(View.GONE);
            } else {
                holder.addButton.setVisibility(View.GONE);
                holder.refuseButton.setVisibility(View.GONE);
                holder.hasAddView.setVisibility(View.VISIBLE);
                holder.hasAddView.setText(context.getString(R.string.invite_out_time));
            }
            // The avatar URL is the download_photo format string filled with the inviter's
            // account.
            String url  = context.getResources().getString(R.string.download_photo, friends.get(position).getInviteAccount());
            // Placeholders are set on the shared ImageLoaderHelper instance before each display
            // call, so every row uses ic_head_icon for loading, error and empty images.
            ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().displayImage(holder.icon, url);
            return convertView;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Case 200 reloads the friend list for the current account, then sets the row at
            // oldPosition to state 1 and redraws.
            switch (msg.what) {
                case 200: {
                    Logger.info(TAG, "go here oldPosition = " + oldPosition);
                    VitaPhoneApplication app = (VitaPhoneApplication) ((Activity) context).getApplication();
                    String acc = app.getUserInfo().getAccount();
                    FriendListManager.getInstance().reloadFriends(acc);
                    friends.get(oldPosition).setState(1);
                    notifyDataSetChanged();
                }
                break;
                default:
                    break;
            }
            return false;
        }

        class ViewHolder {
            ImageView icon;
            TextView nameView;
            TextView hasAddView;
            Button addButton;
            Button refuseButton;
        }
    }
}
