/*
 * Shows the wearing screen for two seconds and then replaces itself with NibpSingleSurveyActivity.
 * onCreate posts a delayed message to a Handler whose callback is this activity. handleMessage
 * starts the next screen and finishes this one. onDestroy removes any pending message, so leaving
 * early cancels the switch.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;

public class HrvWearActivity extends BaseTitleActivity implements Handler.Callback {

    private static final String TAG = HrvWearActivity.class.getSimpleName();
    private Handler handler;

	private void scheduleMeasureScreen() {
        handler = new Handler(this);
		// 10000 is the message code that handleMessage and onDestroy match; the delay is 2000 ms.
		handler.sendEmptyMessageDelayed(10000, 2000);
    }

    @SuppressLint("ResourceAsColor")
	private void initTitleBar() {
        setTitle(R.string.wearing_interface);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void initViews() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10000:
				startActivity(new Intent(HrvWearActivity.this, NibpSingleSurveyActivity.class));
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear);
        scheduleMeasureScreen();
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(10000);
    }
}
