/*
 * Feeds XMPP traffic for the logged-in user into the app. start() first drains the server's
 * offline messages and sends an available presence. It then adds packetListener for incoming
 * packets and adds presenceListener through addPacketSendingListener, so that listener sees
 * outgoing packets. File-transfer subjects become TransferMessage objects posted to
 * MessageDispatcher with code 10004. Other incoming messages go through IncomingMessageConverter
 * and outgoing ones through OutgoingMessageConverter. Each resulting row is recorded in
 * MessageListRecord and then either posted with code 10005 or used to trigger a friend-list
 * reload.
 */
package com.draralor.vitaphone.chat;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.bean.MessageHistoryTable;
import com.draralor.vitaphone.activity.friends.handler.MessageDispatcher;
import com.draralor.vitaphone.activity.friends.util.MessageListRecord;
import com.draralor.vitaphone.measure.FriendListManager;
import com.bravitec.app.support.Logger;

import java.util.Iterator;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;

/**
 * 消息接收
 * 
 */
public class MessageReceiver {
	/**
	 * Packets are routed by class: IQ packets are forwarded, Message packets are split into file-transfer
	 * events and chat messages, and Presence packets are dropped.
	 */
	private static final String TAG = MessageReceiver.class.getSimpleName();

	private Context context;
	private String account;

	/**
	 * Must be non-null: the constructor calls addListener on it and the listeners post to it.
	 */
	private MessageDispatcher messageHandler;
	private IncomingMessageConverter incomingConverter;
	private OutgoingMessageConverter outgoingConverter;
	/**
	 * Registered with a null filter, so it receives every incoming packet on the connection.
	 */
	private PacketListener packetListener = new PacketListener() {

		@Override
		public void processPacket(Packet packetReceived) {
			Logger.info(TAG, "接收到的总数据：" + packetReceived.toXML());

			if (packetReceived instanceof IQ) {
				forwardPacket(packetReceived);
			} else if (packetReceived instanceof org.jivesoftware.smack.packet.Message) {
				org.jivesoftware.smack.packet.Message messageReceived = (org.jivesoftware.smack.packet.Message) packetReceived;
				String eventMsg = messageReceived.getSubject();

				// A message counts as a file-transfer event only when its subject exactly matches
				// one of these four names. Every other subject, including null, is treated as
				// chat.
				if (eventMsg != null && !eventMsg.equals("")
						&& (eventMsg.equals("FILE_TRANSFER_INIT")
								|| eventMsg
										.equals("FILE_TRANSFER_READY")
								|| eventMsg
										.equals("FILE_TRANSFER_ACCEPT")
								|| eventMsg
										.equals("FILE_TRANSFER_RECEIVED"))) {
					Logger.info(TAG, "文件相关：" + packetReceived.toXML());

					Message msgDispatcherMsg = new Message();
					// Dispatcher codes: 10004 carries a TransferMessage, 10005 a chat message and
					// 10000 a forwarded IQ packet.
					msgDispatcherMsg.what = 10004;
					TransferMessage message = new TransferMessage();
					message.setCommand(messageReceived
							.getBody("command"));
					message.setInit(messageReceived
							.getBody("init"));
					message.setFrom(messageReceived.getFrom());
					message.setTo(messageReceived.getTo());
					message.setEvent(messageReceived.getSubject());
					// A missing "type" property yields null, which setType accepts.
					message.setType((Integer) messageReceived
							.getProperty("type"));
					msgDispatcherMsg.obj = message;

					messageHandler.sendMessage(msgDispatcherMsg);

					// Only READY events also go to MessageNotificationManager. The cast to int
					// throws NullPointerException if the "type" property is missing.
					if (eventMsg.equals("FILE_TRANSFER_READY")) {
						int type = (Integer) messageReceived
								.getProperty("type");
						queueFileTransfer(messageReceived, type);
					}
				} else {

					// Never null here, because convert returns null only for a null message.
					MessageHistoryTable chatMessage = incomingConverter
							.convert(messageReceived);
					// 40 类型的消息不记录也不分发
					if (chatMessage.getMsgType() != MessageHistoryTable.TYPE_OVER_SERVER_FORM_DOCTOR) {
						MessageListRecord.recordMessage(chatMessage.getTo(),
								chatMessage.getFrom(), chatMessage);
						dispatchMessage(chatMessage);
					}
				}
			} else if (packetReceived instanceof Presence) {
			}
		}
	};

	/**
	 * Attached as a sending listener in start(), so it sees the user's own outgoing packets.
	 * Outgoing file-transfer packets are only logged.
	 */
	private PacketListener presenceListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			if (packet instanceof IQ) {

			} else if (packet instanceof org.jivesoftware.smack.packet.Message) {
				Log.i(TAG, packet.toXML() + "发送");
				String eventMsg = ((org.jivesoftware.smack.packet.Message) packet).getSubject();

				if (eventMsg != null && !eventMsg.equals("")
						&& (eventMsg.equals("FILE_TRANSFER_INIT")
								|| eventMsg
										.equals("FILE_TRANSFER_READY")
								|| eventMsg
										.equals("FILE_TRANSFER_ACCEPT")
								|| eventMsg
										.equals("FILE_TRANSFER_RECEIVED"))) {
					Logger.info(TAG, "文件相关：" + packet.toXML());
				} else {
					MessageHistoryTable chatMessage = outgoingConverter
							.convert((org.jivesoftware.smack.packet.Message) packet);
					// Arguments are (from, to), the reverse of the incoming path's (to, from). For
					// a pair alice and bob, both directions therefore record under the same party
					// first.
					MessageListRecord.recordMessage(chatMessage.getFrom(),
							chatMessage.getTo(), chatMessage);
					dispatchMessage(chatMessage);
				}
			}
		}
	};

	/**
	 * Requires the application context to be a VitaPhoneApplication whose user info is already
	 * set. It also registers the FileTransferManager singleton as a dispatcher listener.
	 */
	public MessageReceiver(MessageDispatcher messageHandler, Context context) {
		this.messageHandler = messageHandler;
		this.context = context;
		this.incomingConverter = new IncomingMessageConverter(context);
		this.outgoingConverter = new OutgoingMessageConverter(context);

		VitaPhoneApplication app = (VitaPhoneApplication) context
				.getApplicationContext();
		account = app.getUserInfo().getAccount();
		messageHandler.addListener(FileTransferManager.getInstance());

	}

	/**
	 * Accepted-invitation rows are not posted to the dispatcher. Instead they reload the friend
	 * list of the row's recipient, and every other row is posted with code 10005.
	 */
	private void dispatchMessage(MessageHistoryTable chatMessage) {

		Message msg = new Message();
		msg.what = 10005;
		msg.obj = chatMessage;

		// 11: 好友同意通知，重新加载好友列表
		if (chatMessage.getMsgType() == MessageHistoryTable.TYPE_INVITATION_ACCEPTED) {
			Logger.info(TAG, "获取好有列表");
			FriendListManager.getInstance().reloadFriends(chatMessage.getTo());
		} else {

			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * A null argument is ignored. Any argument other than IQ throws ClassCastException at the cast.
	 */
	private void forwardPacket(Object packet) {
		if (packet != null) {
			IQ iq = (IQ) packet;
			iq.getPacketID();
			if (messageHandler != null) {
				messageHandler.obtainMessage(10000, iq)
						.sendToTarget();
			}
		}
	}

	/**
	 * Builds the same TransferMessage as the live path in packetListener, but unlike that path it
	 * does not also notify MessageNotificationManager. It is used only for offline READY packets.
	 */
	private void dispatchFileTransfer(org.jivesoftware.smack.packet.Message msg) {
		Message msgDispatcherMsg = new Message();
		msgDispatcherMsg.what = 10004;
		TransferMessage message = new TransferMessage();
		message.setCommand(msg.getBody("command"));
		message.setInit(msg.getBody("init"));
		message.setFrom(msg.getFrom());
		message.setTo(msg.getTo());
		message.setEvent(msg.getSubject());
		message.setType((Integer) msg.getProperty("type"));
		msgDispatcherMsg.obj = message;

		messageHandler.sendMessage(msgDispatcherMsg);
	}

	/**
	 * Passes the packet body getBody() to MessageNotificationManager under the given type.
	 */
	private void queueFileTransfer(org.jivesoftware.smack.packet.Message msg, int type) {
		MessageNotificationManager.BroadcastMessage message = new MessageNotificationManager.BroadcastMessage();
		message.setBody(msg.getBody());
		message.setFrom(msg.getFrom());
		message.setTo(msg.getTo());
		message.setType(type);
		MessageNotificationManager.getInstance().dispatchMessage(message);
	}

	/**
	 * Does nothing when no connection exists. The null filter passes all packets.
	 */
	private void startListener(PacketListener listener) {
		XMPPConnection connection = XmppConnectionManager.getInstance()
				.getConnection();
		if (connection != null) {
			connection.addPacketListener(listener, null);
		}
	}

	/**
	 * Adds the listener as a packet-sending listener, so it observes outbound packets rather than
	 * removing anything.
	 */
	private void stopListener(PacketListener listener) {
		XMPPConnection connection = XmppConnectionManager.getInstance()
				.getConnection();
		if (connection != null) {
			connection.addPacketSendingListener(listener, null);
		}
	}

	/**
	 * 处理离线消息
	 */
	private void processOfflineMessages() {
		XMPPConnection connection = XmppConnectionManager.getInstance()
				.getConnection();
		OfflineMessageManager offlineMessageManager = new OfflineMessageManager(
				connection);
		try {
			// Offline READY packets are dispatched, while offline INIT, ACCEPT and RECEIVED
			// packets are only logged. Chat messages follow the same convert, record and dispatch
			// path as live ones.
			Iterator<org.jivesoftware.smack.packet.Message> offlineIterator = offlineMessageManager
					.getMessages();
			while (offlineIterator.hasNext()) {
				org.jivesoftware.smack.packet.Message offlineMessage = offlineIterator
						.next();
				Log.i(TAG, offlineMessage.toXML() + "离线消息");
				String eventMsg = offlineMessage.getSubject();
				if (eventMsg != null && !eventMsg.equals("")
						&& (eventMsg.equals("FILE_TRANSFER_INIT")
								|| eventMsg
										.equals("FILE_TRANSFER_READY")
								|| eventMsg
										.equals("FILE_TRANSFER_ACCEPT")
								|| eventMsg
										.equals("FILE_TRANSFER_RECEIVED"))) {
					Logger.info(TAG, "离线消息 文件相关：");

					if (eventMsg.equals("FILE_TRANSFER_READY")) {
						Logger.info(TAG,
								"离线消息 文件相关     收到的离线ready包：");
						dispatchFileTransfer(offlineMessage);
					}
				} else {

					MessageHistoryTable chatMessage = incomingConverter
							.convert(offlineMessage);
					if (chatMessage.getMsgType() != MessageHistoryTable.TYPE_OVER_SERVER_FORM_DOCTOR) {
						MessageListRecord.recordMessage(chatMessage.getTo(),
								chatMessage.getFrom(), chatMessage);
						dispatchMessage(chatMessage);
					}
				}

			}
			// 标记离线消息已经被处理。
			offlineMessageManager.deleteMessages();

		} catch (XMPPException e) {
			Logger.info(TAG, "离线消息异常");
			e.printStackTrace();
		} finally {
			try {
				// This runs even after an exception: when getMessageCount() is still above zero, deleteMessages() runs again,
				// and any failure here is swallowed.
				if (offlineMessageManager.getMessageCount() > 0) {
					offlineMessageManager.deleteMessages();
					Logger.info(TAG, "删除没有读完的消息");
				}
			} catch (Exception e) { // ignore
			}
			Logger.info(TAG, "发送上线----------");
			// Because this sits in finally, the available presence is sent even when fetching
			// offline messages failed. getConnection() is fetched again here rather than reusing
			// the local variable.
			XmppConnectionManager.getInstance()
					.getConnection()
					.sendPacket((Packet)
							new Presence(Presence.Type.available));
		}
	}

	/**
	 * The order matters: the offline drain and the presence run before either listener is
	 * attached, so packets arriving during the drain are not seen by these listeners.
	 */
	public void start() {
		Logger.info(TAG, "注册总的包监听");
		processOfflineMessages();
		startListener(packetListener);
		stopListener(presenceListener);
	}

}
