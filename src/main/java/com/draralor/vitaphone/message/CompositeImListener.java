/*
 * Fans each contact event out to every ContactListener registered under a string key, so several
 * parts of the app can share one contact-listener slot.
 */
package com.draralor.vitaphone.message;

import com.bravitec.app.support.Logger;
import com.lordavik.im.chat.contact.ContactListener;

import java.util.HashMap;
import java.util.Map;

public class CompositeImListener implements ContactListener{

	private static final String TAG = CompositeImListener.class.getSimpleName();

	/**
	 * Adding with an existing key replaces the earlier listener. HashMap gives no fixed order in
	 * which listeners are called.
	 */
	private Map<String, ContactListener> listeners = new HashMap<String, ContactListener>();
	@Override
	public void onFriendRequestAccepted(String username) {
		// The loop walks a copied key array, so a listener that calls addListener during the
		// callback does not disturb it. Keys added that way are reached only from the next event.
		for(String key : listeners.keySet().toArray(new String[]{})){
			ContactListener listener = listeners.get(key);
			// A key registered with a null value is skipped.
			if(listener != null){
				listener.onFriendRequestAccepted(username);
			}
		}
	}
	public void addListener(String key, ContactListener listener){
		this.listeners.put(key, listener);
	}
	@Override
	public void onContactInvited(String username, String reason) {
		for(String key : listeners.keySet().toArray(new String[]{})){
			ContactListener listener = listeners.get(key);
			if(listener != null){
				Logger.info(TAG, "key:" + key);
				listener.onContactInvited(username, reason);
			}
		}
	}
	@Override
	public void onFriendRequestDeclined(String username) {
		for(String key : listeners.keySet().toArray(new String[]{})){
			ContactListener listener = listeners.get(key);
			if(listener != null){
				listener.onFriendRequestDeclined(username);
			}
		}
	}
	@Override
	public void onContactDeleted(String username) {
		for(String key : listeners.keySet().toArray(new String[]{})){
			ContactListener listener = listeners.get(key);
			if(listener != null){
				listener.onContactDeleted(username);
			}
		}
	}
	@Override
	public void onContactAdded(String username) {
		for(String key : listeners.keySet().toArray(new String[]{})){
			ContactListener listener = listeners.get(key);
			if(listener != null){
				listener.onContactAdded(username);
			}
		}
	}

}
