/*
 * Wraps an Android CountDownTimer and forwards each tick and the final expiry to a TimerCallback.
 * countTick feeds a counter that can trigger early finish callbacks from within onTick. stopTimer
 * cancels the timer without any callback.
 */
package com.draralor.vitaphone.measure;

import android.os.CountDownTimer;

import com.bravitec.app.support.Logger;

/**
 * 
 * 额外的倒计时
 */
public class CountDownHelper {
	private static final String TAG = CountDownHelper.class.getSimpleName();

	private CountDownTimer timer;
	private TimerCallback listener;
	private boolean started;
	private volatile int tickCount;
	private final int maxTicks = 5; // 超时5扥,回调超时

	public interface TimerCallback {
		void onTimerTick(long paramLong);

		void onTimerFinish(boolean isCallback);
	}

	public CountDownHelper(TimerCallback l) {
		tickCount = 0;
		listener = l;
		started = false;
	}

	private void startTimer(long millisInFuture, long countDownInterval) {
		timer = new CountDownTimer(millisInFuture, countDownInterval) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (listener != null) {
					listener.onTimerTick(millisUntilFinished);
				}
				// Once countTick has seen five calls with a positive argument, every later tick
				// also calls onTimerFinish(true), so the listener may get several finish calls
				// before the real onFinish.
				if (tickCount >= maxTicks) {
					if (listener != null) {
						listener.onTimerFinish(true);
					}
				}
			}

			@Override
			public void onFinish() {
				if (listener != null) {
					listener.onTimerFinish(true);
				}
				timer = null;
			}
		};
		timer.start();
	}

	public void stopTimer() {
		Logger.info(TAG, "removeListener:");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void countTick(int jack, int sma) {
		// A call counts if either value is above 0; e.g. (0, 3) counts and (0, 0) does not.
		if (jack > 0 || sma > 0) {
			tickCount++;
		}
	}

	public void startCountDown(long millisInFuture, long countDownInterval) {
		Logger.info(TAG, "startCountDownTimer:");
		// A previous timer is not cancelled here, so calling this twice without stopTimer leaves
		// the first timer running out of reach of stopTimer.
		startTimer(millisInFuture, countDownInterval);
	}
}
