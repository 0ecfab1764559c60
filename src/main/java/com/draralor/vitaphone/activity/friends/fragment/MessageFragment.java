/*
 * Shows the user's conversation list from Conversation rows stored for the signed-in aid, with a
 * tip text that stays visible while the list is empty. onCreate must run initViews before
 * initData, because initData binds the adapter to the ListView and may hide the tip. It then
 * registers a FriendListManager listener and a broadcast receiver, and onDestroy removes both. The
 * receiver refills the shared conversations list in place so the adapter keeps its reference. A
 * tap looks up the friend behind a conversation and opens ChatActivity with the cached session id.
 */
package com.draralor.vitaphone.activity.friends.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.ChatActivity;
import com.draralor.vitaphone.activity.friends.adapter.ConversationAdapter;
import com.draralor.vitaphone.activity.friends.bean.MessageHistoryTable;
import com.draralor.vitaphone.activity.friends.handler.MessageDispatcher;
import com.draralor.vitaphone.activity.view.callback.FriendListener;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.measure.FriendListManager;
import com.draralor.vitaphone.message.entity.Conversation;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.ErrorMessages2;
import com.draralor.vitaphone.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, MessageDispatcher.MessageListener, FriendListener, FriendListManager.FriendListListener {
    public static final String TAG = MessageFragment.class.getSimpleName();
    private ListView conversationList;
    private TextView tipView;
    /**
     * Static, so the value set in initData is shared by every instance of this fragment.
     */
    private static String account;
    /**
     * Replaced once in initData by the stored list that is handed to the adapter; after that it is
     * only cleared and refilled, which keeps the adapter's reference valid.
     */
    private List<Conversation> conversations = new ArrayList<Conversation>();
    private ConversationAdapter adapter;
    private VitaPhoneApplication app;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.refreshConversion")) {

                // Uses clear and then addAll instead of reassigning, so the adapter bound in
                // initData sees the new rows.
                conversations.clear();
                List<Conversation> conversations2 = Conversation.listBySelfAid(app.getUserInfo().getAid() + "");
                conversations.addAll(conversations2);
                // This path only hides the tip and never makes it visible again.
                if (conversations != null && conversations.size() > 0) {
                    tipView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Pairs with unregisterListeners, which undoes both registrations on the same activity.
     */
    private void registerListeners() {
        FriendListManager.getInstance().addListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.refreshConversion");
        getActivity().registerReceiver(receiver, filter);
    }

    private void unregisterListeners() {
        FriendListManager.getInstance().removeListener(this);
        getActivity().unregisterReceiver(receiver);
    }

    private void initViews() {

        conversationList = (ListView) findContentView(R.id.lv_user_message);
        conversationList.setOnItemClickListener(this);
        tipView = (TextView) findContentView(R.id.tv_tip);
        // The tip starts visible; initData, the receiver and onFriendListResult hide it once
        // conversations exist.
        tipView.setVisibility(tipView.VISIBLE);
    }

    /**
     * Maps a message type to localized preview text for the types listed below; any other type
     * returns resource unchanged. It needs only a Context and no fragment instance.
     */
    public static String getMessageText(Context context, int messageType, String resource) {
        String result = resource;
        if (MessageHistoryTable.TYPE_INVITATION_ACCEPTED == messageType) {
            // 已经成为好友了,可以开始聊天了
            result = context.getString(R.string.your_are_friend);
        } else if (MessageHistoryTable.TYPE_MDATA_PUSH_THREAD == messageType) {
            result = context.getString(R.string.measure_data);
        } else if (MessageHistoryTable.TYPE_AUDIO == messageType) {
            result = context.getString(R.string.voice_message);
        } else if (MessageHistoryTable.TYPE_PICTURE == messageType) {
            result = context.getString(R.string.pic_message);
        } else if (MessageHistoryTable.TYPE_DOCTOR_ADVICE == messageType) {
            result = context.getString(R.string.doctor_advice);
        } else if (MessageHistoryTable.TYPE_DOCTOR_GRADE_CONTEXT == messageType) {
            result = context.getString(R.string.you_need_to_be_graded);
        } else if (MessageHistoryTable.TYPE_PATIENT_GRADE_RESULT == messageType) {
            result = context.getString(R.string.scoring_results);
        } else if (MessageHistoryTable.TYPE_INVITATION_INIT == messageType) {
            result = context.getString(R.string.add_friend_request);
        } else if (MessageHistoryTable.TYPE_MDATA_PUSH_ECG == messageType) {
            // 心电数据
            result = context.getString(R.string.ecg_measure_data);
        } else if (MessageHistoryTable.TYPE_MDATA_PUSH_HRV == messageType) {
            // Hrv数据
            result = context.getString(R.string.hrv_measure_data);
        } else if (MessageHistoryTable.TYPE_MDATA_PUSH_NIBP == messageType) {
            // 血压数据
            result = context.getString(R.string.nibp_measure_data);
        }

        return result;
    }

    private void initData() {
        // Without a user it finishes the host activity and returns before the adapter is created.
        app = (VitaPhoneApplication) getActivity().getApplication();
        if (app.getUserInfo() == null) {
            getActivity().finish();
            return;
        }
        account = app.getUserInfo().getAccount();
        // This list object becomes the one that the adapter and the receiver share.
        conversations = Conversation.listBySelfAid(app.getUserInfo().getAid() + "");
        adapter = new ConversationAdapter(getActivity(), conversations);
        conversationList.setAdapter(adapter);

        if (conversations != null && conversations.size() > 0) {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // The switch has only a default branch, so every message is ignored.
        switch (msg.what) {
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_message);
        initViews();
        initData();
        registerListeners();
    }

    @Override
    public void onVisitFailed(int code) {
        // Shows the error text mapped from the code as a toast.
        DialogUtils.showToast(getActivity(), ErrorMessages2.getErrorMessage(code, null));
    }

    @Override
    public void onFriendListResult(int result, String info) {
        // A result of 0 only hides the tip and redraws the existing rows when the list is
        // non-empty; it does not reload conversations from storage.
        if (result == 0 && conversations != null && conversations.size() > 0) {
            tipView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVisitStarted(long vid, FriendsInfoBean bean) {
        // Opens chat with the session id delivered by the listener.
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("data", bean);
        intent.putExtra("vid", vid);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes conversations directly, which matches the adapter because both
        // share the same list.
        Conversation conversation = conversations.get(position);
        // Finds the friend by the conversation's account and the user's aid; when there is no
        // match the tap does nothing. The cached vid is passed on as found, including 0.
        FriendsInfoBean bean = FriendsInfoBean.findBeanByAid(conversation.getAccount(), app.getUserInfo().getAid() + "");

        if (bean != null) {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("data", bean);
            intent.putExtra("vid", UserUtils.getVid(bean.getAid() + ""));
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver and the FriendListManager listener that were registered in
        // onCreate.
        unregisterListeners();
    }
}
