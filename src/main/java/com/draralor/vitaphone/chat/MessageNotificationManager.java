/*
 * Turns incoming chat and invitation messages into one system notification whose text sums up
 * every message since the instance was created. handleMessage drops a message when its type is
 * unsupported or when the screen named by target already shows it. Otherwise it records the sender
 * and bumps a counter, then builds the title, body and tap target from those totals and hands them
 * to NotificationHelper. dispatchMessage runs the same path directly on the calling thread.
 */
package com.draralor.vitaphone.chat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.ChatActivity;
import com.draralor.vitaphone.activity.friends.FriendsActivity;
import com.draralor.vitaphone.activity.friends.NewFriendActivity;
import com.draralor.vitaphone.activity.friends.bean.FriendInfobean;
import com.draralor.vitaphone.activity.friends.bean.MessageHistoryTable;
import com.draralor.vitaphone.activity.friends.fragment.MessageFragment;
import com.draralor.vitaphone.measure.FriendListManager;
import com.draralor.vitaphone.receiver.NotificationHelper;
import com.bravitec.app.support.Logger;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class MessageNotificationManager implements Handler.Callback {

	private static MessageNotificationManager instance;

	private Context context;

	public static final String TAG = MessageNotificationManager.class.getSimpleName();

	public enum NotificationType {
		// 文字消息
		MESSAGE_TYPE,

		// 邀请消息
		INVITATION
	}

	public enum NotificationTarget {
		// 默认值
		NoneID,

		// 聊天页面
		ChatID,

		// 添加朋友
		FriendStartID,

		// 处理新朋友通知
		NewFriendID,
	}

	/**
	 * Starts as null, which every check in handleMessage treats like NoneID, so all supported
	 * types notify.
	 */
	private NotificationTarget target;
	private NotificationHelper notificationPoster;

	/**
	 * Both totals only grow, since nothing in this class clears them. They also include messages
	 * that were later dropped for lacking a friend entry.
	 */
	private int notificationCount;
	private Set<String> notifiedPeers;

	/**
	 * Request code 99 is shared by every activity target, while the broadcast intent uses 100.
	 */
	private PendingIntent createActivityIntent(Class<?> activityClass, FriendInfobean info) {
		Intent activityIntent = new Intent(context, activityClass);
		activityIntent.putExtra("data", info);
		return PendingIntent.getActivity(context, 99, activityIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	private MessageNotificationManager() {
		context = VitaPhoneApplication.getContext();
		notifiedPeers = new HashSet<String>();
		notificationPoster = new NotificationHelper(context);
	}

	/**
	 * Creates the instance on first use, with the application's context.
	 */
	public static MessageNotificationManager getInstance() {
		if (instance == null) {
			instance = new MessageNotificationManager();
		}
		return instance;
	}

	/**
	 * Serializable carrier for one incoming message; toString shows only from and to.
	 */
	public static class BroadcastMessage implements Serializable {
		private String from;
		private String to;
		private String body;
		private int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public String getFrom() {
			return from;
		}

		public void setTo(String to) {
			this.to = to;
		}

		public String getTo() {
			return to;
		}

		@Override
		public String toString() {
			return "BroadcastMessage [from=" + from + ", to=" + to + "]";
		}
	}

	private PendingIntent createBroadcastIntent() {
		Intent receIntent = new Intent();
		receIntent.setAction("com.draralor.vitaphone.xmpp.XmppMessageNotifiationManager");
		return PendingIntent.getBroadcast(context, 100, receIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public void dispatchMessage(BroadcastMessage message) {
		Message msg = new Message();
		msg.obj = message;
		handleMessage(msg);
	}

	/**
	 * Returns false on every path, whether or not a notification was shown.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg == null) {
			return false;
		}
		BroadcastMessage message = (BroadcastMessage) msg.obj;

		String from = message.getFrom();
		String to = message.getTo();
		String desc = message.getBody();
		String fromPeer = from.split("@")[0];
		to.split("@");

		PendingIntent destPending = null;
		final int type = message.getType();
		NotificationType notificationType = NotificationType.MESSAGE_TYPE;

		// Chat-like types are suppressed while target is ChatID or FriendStartID, and an
		// invitation request only while target is NewFriendID. Any other type never notifies.
		switch (type) {
			case MessageHistoryTable.TYPE_TEXT:
			case MessageHistoryTable.TYPE_AUDIO:
			case MessageHistoryTable.TYPE_PICTURE:
			case MessageHistoryTable.TYPE_VIDEO:
			case MessageHistoryTable.TYPE_INVITATION_ACCEPTED:
			case MessageHistoryTable.TYPE_MDATA_PUSH_ECG:
			case MessageHistoryTable.TYPE_MDATA_PUSH_HRV:
			case MessageHistoryTable.TYPE_MDATA_PUSH_NIBP:
			case MessageHistoryTable.TYPE_DOCTOR_ADVICE:
			case MessageHistoryTable.TYPE_DOCTOR_GRADE_CONTEXT:
				// 查看是否是一个来自不当前所在消息详情的消息
				if (target != NotificationTarget.ChatID && target != NotificationTarget.FriendStartID) {
					notificationType = NotificationType.MESSAGE_TYPE;
				} else {
					// 取消通知
					return false;
				}
				break;
			case MessageHistoryTable.TYPE_INVITATION_INIT:
				if (target == NotificationTarget.NewFriendID) {
					return false;
				} else {
					notificationType = NotificationType.INVITATION;
				}
				break;
			default:
				return false;
		}

		// Peers are keyed by the name before '@', so two resources of one account count as one
		// contact.
		if (!notifiedPeers.contains(fromPeer)) {
			notifiedPeers.add(fromPeer);
		}

		notificationCount++;

		FriendInfobean info = FriendListManager.getInstance().getFriendByName(fromPeer);
		String name = "";
		if (info != null) {
			name = info.getSurName() + info.getFirstName();
			from = info.getSurName() + info.getFirstName();
		} else {
			name = from;
		}
		int notifiedPeerSize = notifiedPeers.size();
		desc = MessageFragment.getMessageText(context, type, desc);
		StringBuffer buffer = new StringBuffer("");
		StringBuffer desBuff = new StringBuffer("");
		// With several contacts the body is a summary, so 2 peers and 5 messages give
		// '有2个联系人给你发过来5条新消息'. With one contact the title is 'name(5条新消息)' and the body is the
		// latest message text.
		if (notifiedPeerSize > 1) {
			buffer.append("亲友圈");
			desBuff.append("有");
			desBuff.append(notifiedPeerSize);
			desBuff.append("个联系人给你发过来");
			desBuff.append(notificationCount);
			desBuff.append("条新消息");
		} else {
			buffer.append(name);
			buffer.append("(").append(notificationCount).append("条新消息").append(")");
			desBuff.append(desc);
		}
		String ticket = from + ":" + desc;

		if (notifiedPeerSize == 0)
			return false;
		// Several contacts open FriendsActivity with no friend. One contact opens ChatActivity, or
		// NewFriendActivity for an invitation, whose info may be null for an unknown sender. A
		// chat message from someone not in the friend list is dropped here, after it has already
		// been counted.
		if (notifiedPeerSize > 1) {
			destPending = createActivityIntent(FriendsActivity.class, null);
		} else if (notifiedPeerSize == 1) {
			if (notificationType == NotificationType.MESSAGE_TYPE) {
				if (info != null) {
					destPending = createActivityIntent(ChatActivity.class, info);
				} else {
					Logger.info(TAG, "好友列表映射为 null");
					return false;
				}
			} else if (notificationType == NotificationType.INVITATION) {
				destPending = createActivityIntent(NewFriendActivity.class, info);
			}else{
				return false;
			}
		}

		PendingIntent broadcasePendingIntent = createBroadcastIntent();
		notificationPoster.show(ticket, buffer.toString(), desBuff.toString(), destPending, broadcasePendingIntent);
		return false;
	}

}
