/*
 * Turns a button into a resend countdown: each tick shows the whole seconds left plus a suffix
 * string and blocks clicks. When the timer finishes, the resend text comes back and the button is
 * clickable again.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.draralor.vitaphone.R;

/**
 * 验证码倒计时
 *
 */
public class ResendCountDownTimer extends CountDownTimer {

    public  Context context;
    public  Button button;
    public  ResendCountDownTimer(Context context,long millisInFuture, long countDownInterval,Button button) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.button = button;
    }

    @Override public void onFinish() {
        button.setText(R.string.register_user_resend_message);
        button.setClickable(true);
    }

    @Override public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, e.g. 59 900 ms shows 59.
        long timenumber =(millisUntilFinished / 1000);
        button.setText(String.valueOf(timenumber)+context.getString(R.string.after_sec_resend));
        button.setClickable(false);
    }
}
