/*
 * Process-wide one-second ticker that notifies tagged listeners on the thread its Handler belongs
 * to. start() resets the count and schedules a daemon Timer, which fires after one second and then
 * every second. Each tick increments elapsedSeconds on the timer thread and posts a runnable that
 * calls onTick3 on every registered listener. Listeners are keyed by tag, so adding an existing
 * tag replaces the old listener.
 */
package com.draralor.vitaphone.util;

import android.os.Handler;

import com.bravitec.app.support.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 秒计时器<br>
 * 每秒通过Handler通知所有的监听器
 *
 */
public class TickTimer {

	static final String TAG = TickTimer.class.getSimpleName();

	static TickTimer instance;

	public static TickTimer getInstance() {
		if (instance == null) {
			instance = new TickTimer();
		}
		return instance;
	}

	private Map<String, TickListener> listeners = new HashMap<String, TickListener>();
	private long elapsedSeconds;
	private Timer timer;

	private Handler handler;

	private TickTimer() {
		// new Handler() binds to the Looper of the thread that first calls getInstance, so that
		// thread must have one.
		handler = new Handler();
	}

	public synchronized void removeListener (String s)
	{
		listeners.remove(s);
		Logger.info(TAG, "keySets:"+ listeners.keySet());
	}

	public synchronized void addListener(String tag, TickListener l) {
		listeners.put(tag, l);
	}

	public void start() {
		elapsedSeconds = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer(true);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				elapsedSeconds ++;
				handler.post(new Runnable() {

					@Override
					public void run() {

						// Iterating over a copy of the keys lets a listener remove itself or
						// others during onTick3.
						for(String key : listeners.keySet().toArray(new String[0]) ){
							TickListener l = listeners.get(key);
							if(l != null){
								l.onTick3(elapsedSeconds);
							}
						}
					}
				});
			}
		}, 1000, 1000);
	}
	
	/**
	 * Cancels the schedule without resetting elapsedSeconds. The count is reset only by start().
	 */
	public void stop(){
		if(timer != null){
			timer.cancel();
		}
	}
	
	public interface TickListener{
		void onTick3 (long timeInSecond);
	}
	
}
