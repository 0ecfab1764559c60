/*
 * Hosts the friends area as two tabs, messages and contacts, and handles incoming instant messages
 * while the activity is in the foreground. onResume registers this activity with IMManager under
 * the TAG key and onPause clears it, so messages reach onMessagesReceived only between those two
 * calls. Each message goes through handleMessage, which updates the unread count and the preview
 * of the sender's conversation, then sends two refresh broadcasts. Voice messages are first
 * downloaded, and handleMessage runs once the download ends.
 */
package com.draralor.vitaphone.activity.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.fragment.ContactsFragment;
import com.draralor.vitaphone.activity.friends.fragment.MessageFragment;
import com.draralor.vitaphone.base.BaseTabFragmentActivity;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.MessageBean;
import com.draralor.vitaphone.message.SessionManager;
import com.draralor.vitaphone.message.entity.Conversation;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.draralor.vitaphone.download.FileDownloader;
import com.draralor.vitaphone.util.NameFormatter;
import com.draralor.vitaphone.util.UserUtils;
import com.lordavik.im.chat.IMManager;
import com.lordavik.im.chat.message.MessageCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 亲友
 *
 */
public class FriendsActivity extends BaseTabFragmentActivity implements BaseTabFragmentActivity.TabListener, PermissionUtil.PermissionCallback, MessageCallback {
    private static final String TAG = FriendsActivity.class.getSimpleName();

    private VitaPhoneApplication app;

    /**
     * Keeps both tab fragments alive when the user switches tabs.
     */
    @Override
    protected int getOffscreenPageLimit() {
        return 2;
    }

    @Override
    protected String[] getTabTitles() {
        // The title order must match the fragment order in createTabFragments.
        return new String[] { getString(R.string.public_message),
                getString(R.string.phone_list), };
    }

    @Override
    protected List<Fragment> createTabFragments() {
        List<Fragment> fs = new ArrayList<Fragment>();
        fs.add(new MessageFragment());
        fs.add(new ContactsFragment());
        return fs;
    }

    /**
     * Requests permission 209 again after any activity returns, whatever its request or result
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PermissionUtil.requestPermissionWithSettings(this, 209, this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("zjc", "onCreate: ");
        // handleMessage reads the current account id from this application object, so it must be
        // set before any message arrives.
        app = (VitaPhoneApplication) getApplication();
        buildTabs();
        setRightButtonBackgroundResource(R.drawable.ic_add_device);
        setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendsActivity.this,
                        AddFriendActivity.class);
                startActivity(intent);
            }
        });
        addTabListener(this);
        // The onGranted and onDenied callbacks are empty, so the request has no effect on this
        // activity.
        PermissionUtil.requestPermissionWithSettings(this, 209, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A new launch of this already running activity switches to the messages tab, at index 0.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        switchTab(0);
    }

    /**
     * The IM listener is cleared here and the SessionManager account added; onResume undoes both
     * in the opposite order.
     */
    @Override
    protected void onPause() {
        super.onPause();
        IMManager.getInstance().clearConversation(TAG);
        SessionManager.getInstance().addAccount();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionManager.getInstance().removeAccount();
        IMManager.getInstance().setMessageListener(TAG,this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void buildTabs() {
        bindLeftButton();
        setTitle(R.string.circle_of_friends_and_relatives);
        // The "isLeftMyHome" extra replaces the left button image with the menu icon.
        if (getIntent().getBooleanExtra("isLeftMyHome", false)) {
            setLeftButtonBackgroundResource(R.drawable.ic_main_meun);
        }

    }

    @Override
    public void onGranted(int requestCode) {
    }

    @Override
    public void onDenied(int requestCode) {

    }

    @Override
    public void onTabSelected(int position) {
    }

    /**
     * Messages are handled in list order, but a voice message is handled only when its download
     * ends, so it can finish after messages that come later in the list.
     */
    @Override
    public void onMessagesReceived(List<MessageBean> messages) {

        for (MessageBean message : messages) {
            Log.i(TAG, "vita1");
            // Voice messages go through the download step. Every other type goes straight to
            // handleMessage.
            if (message.getMessageType() == MessageBean.MESSAGE_TYPE_VOICE) {
                // voice message: download the recording before handling it
                String[] mString = message.getFilePath().split("/");
                // The file name is the last segment of the path. Both "/voice/c.amr" and
                // "a/b/c.amr" give "c.amr"; shorter paths give "", which fails the check.
                String fileName = mString.length > 2 ? mString[mString.length - 1] : "";
                if (!isPlainFileName(fileName)) {
                    MessageBean.updateMessageStatus(MessageBean.MESSAGE_STATUS_FAIL, message.getMessageId());
                    handleMessage(message);
                    continue;
                }
                // The name comes from the sender's path, so isPlainFileName is checked first to
                // keep the result a single name inside the receive folder.
                final String savePath = "/mnt/sdcard/record/recv" + File.separator + fileName;
                FileDownloader.download(message.getFilePath(),
                        savePath, new FileDownloader.DownloadListener() {
                    @Override
                    public void onResult(boolean state, String url, String path) {
                        // Success stores the saved path. Failure marks status 1, the same
                        // as a rejected name.
                        if (state) {
                            MessageBean.updateVoicePath(savePath, message.getMessageId());
                            handleMessage(message);
                        } else {
                            MessageBean.updateMessageStatus(MessageBean.MESSAGE_STATUS_FAIL, message.getMessageId());
                            handleMessage(message);
                        }
                    }
                });
            } else {
                handleMessage(message);
            }
        }

    }

    /**
     * Rejects empty names, "." and "..", and names with a backslash or NUL. For example "a\b.amr"
     * fails and "c.amr" passes. A forward slash cannot appear, because the caller split the path
     * on it.
     */
    private static boolean isPlainFileName(String name) {
        return name.length() > 0 && !".".equals(name) && !"..".equals(name)
                && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Counts the message as unread in an existing conversation, but updates its preview (creating
     * the row) only when the sender is a known friend.
     */
    private void handleMessage(MessageBean message) {
        // Conversations are keyed by the sender's account and the current account together.
        long currentAccountId = app.getUserInfo().getAid();
        String accountId = message.getMessageFrom();
        // The unread count is raised for every message, even when the sender is not found as a
        // friend.
        Conversation
                .incrementUnread(accountId, currentAccountId + "");
        // Returns null for a sender who is not a friend of this account, which skips the preview
        // update below.
        FriendsInfoBean friendsInfoBean = FriendsInfoBean
                .findBeanByAid(accountId, currentAccountId + "");
        if (friendsInfoBean != null) {
            String msg = message.getMessageBody();
            // Typed messages show a fixed resource string as the preview instead of their body.
            // Other types keep the message body.
            if (message.getMessageType() == MessageBean.MESSAGE_TYPE_NIBP) {
                msg = getString(R.string.nibp_report);
            } else if (message.getMessageType() == MessageBean.MESSAGE_TYPE_ADVICE) {
                msg = getString(R.string.over_interrogation);
                // An advice message also opens PatientGradeToDoctorActivity at once, with the
                // friend bean and the id from UserUtils.getVid.
                Intent intent = new Intent(this, PatientGradeToDoctorActivity.class);
                intent.putExtra("data", friendsInfoBean);
                intent.putExtra("vid", UserUtils.getVid(friendsInfoBean.getAid() + ""));
                startActivity(intent);
            } else if (message.getMessageType() == MessageBean.MESSAGE_REPORT_DYNA) {
                msg = getString(R.string.chat_report);
            } else if (message.getMessageType() == MessageBean.MESSAGE_TYPE_ENHS) {
                msg = getString(R.string.single_measure);
            }
            Conversation.upsert(accountId, currentAccountId + "",
                    msg, message.getMessageTime(), NameFormatter.formatName(friendsInfoBean.getSurname(), friendsInfoBean.getFirstname()));

        }

        // Both broadcasts go out for every handled message, friend or not, so any conversation
        // list that listens for these actions can refresh itself.
        Intent intentRefresh = new Intent();
        intentRefresh.setAction("action.refreshConversion");
        Intent mIntent = new Intent();
        mIntent.setAction("action.mainconversion");
        sendBroadcast(intentRefresh);
        sendBroadcast(mIntent);
    }
}
