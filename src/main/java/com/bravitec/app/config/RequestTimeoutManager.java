/*
 * Arms a one-shot java.util.Timer for one request; when it fires, it marks timedOut and notifies
 * the listener on the timer's own thread. HttpManager starts it before execute, checks isTimedOut
 * afterwards, and detaches the listener and cancels the timer if the call finishes first.
 */
package com.bravitec.app.config;

import java.util.Timer;
import java.util.TimerTask;

import com.bravitec.app.support.Logger;

public class RequestTimeoutManager {
    private Timer timer;
    /**
     * Volatile because the timer thread writes it while the request thread reads it.
     */
    private volatile boolean timedOut;
    private Request request;
    private TimeoutListener listener;


    public interface  TimeoutListener{
        void onRequestTimeout(Request request);
    }

    public RequestTimeoutManager(Request request) {
        this.request = request;
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void startTimer(long time) {
        timedOut = false;
        timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {
                timedOut = true;
                if (listener !=null) {
                    listener.onRequestTimeout(request);
                }

                Logger.info("HttpRequestTimeoutManager", "请求超时");

            }
        }, time);
    }

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

}
