/*
 * A Handler that passes each message it receives to every registered listener, in the order they
 * were added.
 */
package com.draralor.vitaphone.activity.friends.handler;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDispatcher extends Handler{
	
	public static interface MessageListener {
		public void onMessage(Message msg);
	}

	
	private List<MessageListener> listeners = new ArrayList<MessageListener>();
	
	
	/**
	 * Binds to the Looper of the thread that constructs it.
	 */
	public MessageDispatcher() {
		
	}

	public void addListener(MessageListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Removes one occurrence, so a listener added twice is called twice until it is removed twice.
	 */
	public void removeListener(MessageListener listener) {
		listeners.remove(listener);
	}
	
	@Override
	public void handleMessage(Message msg) {
		for (int i=0; i<listeners.size(); i++) {
			MessageListener l = listeners.get(i);
			l.onMessage(msg);
		}
	}
	
}
