/*
 * Keeps the user's XMPP session alive: it logs in, answers and sends pings, and logs in again when
 * the link drops or goes quiet. onCreate registers for FriendsManager messages and calls
 * connectXmpp, which starts HeartbeatThread and runs LoginTask, whose code arrives in onResult.
 * HeartbeatThread and the connection listener post 1000 (send a ping) or 1001 (log in again) to
 * handler, so that work runs in handleMessage on the main thread. Any IQ delivered to onMessage
 * resets both heartbeat counters.
 */
package com.draralor.vitaphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.handler.MessageDispatcher;
import com.draralor.vitaphone.chat.LoginTask;
import com.draralor.vitaphone.chat.MessageReceiver;
import com.draralor.vitaphone.chat.XmppConnectionManager;
import com.draralor.vitaphone.measure.FriendsManager;
import com.bravitec.app.support.Logger;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public class XmppConnectService extends Service implements Handler.Callback, MessageDispatcher.MessageListener, LoginTask.LoginCallback {
	private static final String TAG = XmppConnectService.class.getSimpleName();
	
	private Handler handler;
	private VitaPhoneApplication application;
	private LoginTask loginTask;
	
	// 每10次心跳周期发送一次get包
	private volatile int pingCounter;
	// 25次心跳周期没有收到回应则重新登录
	private volatile int timeoutCounter;
	/**
	 * Counts login results that were neither 1 nor -1; the fifth one forces a disconnect and
	 * resets it.
	 */
	private volatile int loginFailCount;
	/**
	 * Gates HeartbeatThread. It is volatile because the thread, the main thread and connection
	 * callbacks all touch it. Set by reconnectionSuccessful and by other-code login results,
	 * cleared on close and on timeout.
	 */
	private volatile boolean heartbeatEnabled = false;
	
	/**
	 * Cleared in onDestroy so HeartbeatThread ends after its current sleep and pending 1001
	 * messages do nothing.
	 */
	private boolean running;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(this);
		FriendsManager.getInstance().addFriendListener(this);
		pingCounter = 0;
		timeoutCounter = 0;
		loginFailCount = 0;
		running = true;
		connectXmpp();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FriendsManager.getInstance().removeFriendListener(this);
		if (XmppConnectionManager.getInstance().getConnection() != null
				&& XmppConnectionManager.getInstance().getConnection().isConnected()) {
			XmppConnectionManager.getInstance().disconnect();
		}
		running = false;
		// Drops delayed 1001 retries still queued, so no login starts after the service is gone.
		handler.removeCallbacksAndMessages(null);
	}
    
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	private void connectXmpp() {
		application = (VitaPhoneApplication) getApplication();
		final String username = application.getUserInfo().getOfname();
		final String password = application.getUserInfo().getPassword();
		String host = getString(R.string.xmpp_host);
		String servicename = getString(R.string.xmpp_service_name);
		int port = getResources().getInteger(R.integer.xmpp_port);
		new HeartbeatThread().start();
		loginTask = new LoginTask(username, password, host, port, servicename, this);
		loginTask.execute();
	}

	private void sendResultPacket(IQ request) {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (connection == null || !connection.isConnected()) {
			return;
		}
		org.jivesoftware.smackx.ping.packet.Ping packet = new org.jivesoftware.smackx.ping.packet.Ping();
		packet.setType(IQ.Type.RESULT);
		// The reply mirrors the request: same packet ID, addressed back to the sender, with type
		// RESULT.
		packet.setPacketID(request.getPacketID());
		packet.setTo(request.getFrom());
		Logger.info(TAG, "发送Result包：" + packet.getPacketID());
		FriendsManager.getInstance().sendPacket(packet);
	}

	private void sendGetPacket() {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (connection == null || !connection.isConnected()) {
			return;
		}
		org.jivesoftware.smackx.ping.packet.Ping packet = new org.jivesoftware.smackx.ping.packet.Ping();
		packet.setType(IQ.Type.GET);
		Logger.info(TAG, "发送get包：" + packet.getPacketID());
		FriendsManager.getInstance().sendPacket(packet);
	}
	
	
	/**
	 * Must run only after a successful login, since it uses the current connection without a null
	 * check. Both close callbacks schedule a new login 5 seconds later. A successful automatic
	 * reconnection instead resets the counters, resumes the heartbeat and announces available
	 * presence.
	 */
	private void addReconnectListener() {
		final XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		connection.addConnectionListener(new AbstractConnectionListener() {
			@Override
			public void reconnectionSuccessful() {
				Logger.info(TAG, "重连成功");
				timeoutCounter = 0;
				pingCounter = 0;
				loginFailCount = 0;
				heartbeatEnabled = true;
				connection.sendPacket((org.jivesoftware.smack.packet.Packet) new Presence(Presence.Type.available));
			}

			@Override
			public void connectionClosedOnError(Exception error) {
				Logger.info(TAG, "重连 connectionClosedOnError原因：" + error.getMessage());
				heartbeatEnabled = false;
				handler.sendEmptyMessageDelayed(1001, 5000);
			}

			@Override
			public void connectionClosed() {
				Logger.info(TAG, "重连 connectionClosed");
				heartbeatEnabled = false;
				handler.sendEmptyMessageDelayed(1001, 5000);
			}
		});
	}
	
	class HeartbeatThread extends Thread {
		@Override
		public void run() {
			while (running) {
				if (heartbeatEnabled) {
					timeoutCounter++;
					pingCounter++;
					if (timeoutCounter == 25) {
						handler.sendEmptyMessage(1001);
						heartbeatEnabled = false;
						timeoutCounter = 0;
					}
					if (pingCounter == 10) {
						pingCounter = 0;
						handler.sendEmptyMessage(1000);    
					}
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}
	 
    
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
          case 1000:
        	  sendGetPacket();
			break;
          case 1001:
        	  if (!running) {
        		  break;
        	  }
        	  Logger.info(TAG, "重新登录");
        	  loginTask.execute();
			break;
		}
		// Returning false lets the Handler's own handleMessage run too, which this plain Handler
		// leaves empty.
		return false;
	}

	@Override
	public void onResult(int code, String errorStr) {
		Logger.info(TAG, "登录回调 : code = " + code + " /errorStr = " + errorStr);
		if (code == 1) {
			timeoutCounter = 0;
			pingCounter = 0;
			loginFailCount = 0;
			addReconnectListener();
			MessageDispatcher dispatcher = FriendsManager.getInstance().getFriendsController();
			new MessageReceiver(dispatcher, this).start();
			FriendsManager.getInstance().getChatManager().registerPresenceListener();
		} else if (code == -1) {
			Logger.info(TAG, "登录失败");
			handler.sendEmptyMessageDelayed(1001, 5000);
		} else {
			loginFailCount++;
			heartbeatEnabled = true;
			if (loginFailCount >= 5) {
				loginFailCount = 0;
				XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
				if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
					Logger.info(TAG, "主动断开");
					connection.disconnect();
				}
			}

		}
	}

	@Override
	public void onMessage(Message message) {
		switch (message.what) {
		// Message 10000 carries an IQ; any such packet shows the link is alive, so both counters
		// restart.
		case 10000:
			timeoutCounter = 0;
			pingCounter = 0;
			IQ messageJson = (IQ) message.obj;
			if (messageJson != null) {
				Object type = messageJson.getType();
				if (type == IQ.Type.GET) {
					Logger.info(TAG, "接收get包：" + messageJson.getPacketID());
					sendResultPacket(messageJson);
				} else if (type == IQ.Type.RESULT) {
					Logger.info(TAG, "接收result包：" + messageJson.getPacketID());
				}
			}
			break;

		default:
			break;
		}
	}

	
}
