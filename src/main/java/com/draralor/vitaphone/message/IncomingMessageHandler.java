/*
 * Handles each batch of incoming chat messages: voice messages first have their file downloaded,
 * then every message updates its conversation row, triggers two refresh broadcasts and a
 * notification, and advice messages from known friends open the grading screen. All steps share
 * the one Context given at construction. Voice messages are handled only when their download
 * callback fires, so handling order need not match the order of the received list.
 */
package com.draralor.vitaphone.message;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.PatientGradeToDoctorActivity;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.MessageBean;
import com.draralor.vitaphone.message.entity.Conversation;
import com.draralor.vitaphone.download.FileDownloader;
import com.draralor.vitaphone.util.NameFormatter;
import com.draralor.vitaphone.util.UserUtils;
import com.lordavik.im.chat.message.MessageCallback;

import java.io.File;
import java.util.List;

public class IncomingMessageHandler implements MessageCallback {

    /**
     * Used for the application's user info, string resources, broadcasts and starting activities,
     * so it must stay valid for as long as download callbacks can arrive.
     */
    private Context context;

    public IncomingMessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMessagesReceived(final List<MessageBean> list) {
        for (final MessageBean message : list) {
            Log.i(TAG, "vita");
            if (message.getMessageType() == MessageBean.MESSAGE_TYPE_VOICE) {
                // voice messages are downloaded before being handled
                final String filePath = message.getFilePath();
                // A null name means the path cannot give a usable local file name. The message is
                // then marked failed but still handled, so it still updates the conversation and
                // shows a notification.
                String fileName = fileNameOf(filePath);
                if (fileName == null) {
                    MessageBean.updateMessageStatus(MessageBean.MESSAGE_STATUS_FAIL, message.getMessageId());
                    handleMessage(message);
                    continue;
                }
                // Only the last path part is kept, so "/x/y/b.amr" is saved as
                // "/mnt/sdcard/record/recv/b.amr". Two remote files with the same name map to the
                // same local path.
                final String savePath = "/mnt/sdcard/record/recv" + File.separator + fileName;
                // The listener captures the final message and savePath, and reads them only when
                // the download reports back.
                FileDownloader.download(filePath, savePath, new FileDownloader.DownloadListener() {
                    @Override
                    public void onResult(boolean status, String url, String path) {
                        // Success and failure both end in handleMessage; only success stores the
                        // local voice path. Handling waits for this callback rather than following
                        // the loop order.
                        if (status) {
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
     * Takes the last "/"-separated part as the name. For example, "/a/b.amr" splits into "", "a"
     * and "b.amr", giving "b.amr". Returns null when there are fewer than three parts, or when the
     * name is empty, "." or "..", or contains a backslash.
     */
    private static String fileNameOf(String filePath) {
        if (filePath == null) {
            return null;
        }
        String[] parts = filePath.split("/");
        if (parts.length < 3) {
            return null;
        }
        // String.split drops trailing empty strings, so "/a/b/" gives "", "a" and "b", and the
        // name is "b", not empty. "/b.amr" gives only two parts and is rejected.
        String name = parts[parts.length - 1];
        if (name.isEmpty() || ".".equals(name) || "..".equals(name) || name.indexOf('\\') >= 0) {
            return null;
        }
        return name;
    }

    private void handleMessage(MessageBean message) {
        // The current user's aid, turned into text with "" + myAid, forms one half of every
        // conversation key. The sender is the other half.
        long myAid = ((VitaPhoneApplication) context.getApplicationContext()).getUserInfo().getAid();
        String sender = message.getMessageFrom();
        // The increment must come before the upsert. With no existing row it does nothing, and the
        // upsert then creates the row with unread 1. With an existing row at 3 it raises the count
        // to 4, and the upsert changes only the message and time. Reversing the order would start
        // new rows at 2.
        Conversation.incrementUnread(sender, "" + myAid);
        FriendsInfoBean friendsInfoBean = FriendsInfoBean.findBeanByAid(sender, "" + myAid);
        // Without a matching friend no conversation row is created or updated. The broadcasts and
        // the notification below still happen.
        if (friendsInfoBean != null) {
            String messageContent = message.getMessageBody();
            // For these four types the stored preview is a fixed localized label instead of the
            // message body.
            if (message.getMessageType() == MessageBean.MESSAGE_TYPE_NIBP) {
                messageContent = context.getString(R.string.nibp_report);
            } else if (message.getMessageType() == MessageBean.MESSAGE_TYPE_ADVICE) {
                messageContent = context.getString(R.string.over_interrogation);
            } else if (message.getMessageType() == MessageBean.MESSAGE_REPORT_DYNA) {
                messageContent = context.getString(R.string.chat_report);
            } else if (message.getMessageType() == MessageBean.MESSAGE_TYPE_ENHS) {
                messageContent = context.getString(R.string.single_measure);
            }
            Conversation.upsert(sender, "" + myAid, messageContent, message.getMessageTime(), NameFormatter.formatName(friendsInfoBean.getSurname(), friendsInfoBean.getFirstname()));
        }

        Intent intent = new Intent();
        intent.setAction("action.refreshConversion");
        Intent mainIntent = new Intent();
        mainIntent.setAction("action.mainconversion");
        // Both broadcasts are sent for every message, whether or not a friend was found.
        context.sendBroadcast(intent);
        context.sendBroadcast(mainIntent);
        MessageNotifier.showMessageNotification(message, context);
        // Advice messages from a known friend also open the grading activity straight away, in
        // addition to the notification.
        if (message.getMessageType() == MessageBean.MESSAGE_TYPE_ADVICE && friendsInfoBean != null) {
            Intent chatIntent = new Intent(context, PatientGradeToDoctorActivity.class);
            chatIntent.putExtra("data", friendsInfoBean);
            // The vid is looked up by the friend's aid as text and passed to the activity with the
            // friend bean.
            long vid = UserUtils.getVid("" + friendsInfoBean.getAid());
            chatIntent.putExtra("vid", vid);
            // Android requires this flag when an activity is started from a context that is not an
            // Activity.
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chatIntent);
        }
    }

    private static final String TAG = IncomingMessageHandler.class.getSimpleName();
}
