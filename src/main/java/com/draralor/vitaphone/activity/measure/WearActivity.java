/*
 * Shows the device-specific wearing picture, then after 2 seconds opens the measurement screen
 * chosen by the index held in CaliValueHolder and closes itself. The Handler created in
 * scheduleMeasureScreen delivers that delayed message to handleMessage. onDestroy removes the
 * message, so leaving the page within the 2 seconds cancels the jump.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.measure.CaliValueHolder;
import com.draralor.vitaphone.util.NetworkUtils;

/**
 * <p>描述：测量佩戴界面</p>
 */
public class WearActivity extends BaseTitleActivity implements Handler.Callback {
    private static final String TAG = WearActivity.class.getSimpleName();

    private Handler handler;


    private void scheduleMeasureScreen() {
        // The handler must exist before onDestroy runs, since onDestroy calls removeMessages on it
        // without a null check.
        handler = new Handler(this);
        // 延迟2s进入测量界面
        handler.sendEmptyMessageDelayed(10000, 2000);
    }

    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        setTitle(R.string.wearing_interface);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    /**
     * 显示图片
     */
    private void showWearImage() {
        // 显示佩戴图片
        ImageView imageView = (ImageView) findViewById(R.id.iv_wear_pic);

        // F1 gets its own picture and H1 the watch picture; every other type, D1 included, gets
        // the d1 watch picture.
        if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_F1) {
            imageView.setImageBitmap(NetworkUtils.readBitmap(this,R.drawable.iv_wear_f1));
        } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
            imageView.setImageBitmap(NetworkUtils.readBitmap(this,R.drawable.iv_wear_watch));
        } else {
            imageView.setImageBitmap(NetworkUtils.readBitmap(this,R.drawable.iv_wear_watch_d1));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10000: {
                // 测量界面跳转
                Intent intent;
                int caliIndex = CaliValueHolder.getInstance().getCaliIndex();
                // Index 1 opens blood pressure, 4 HRV, 5 SpO2 and 6 breath training. Any other
                // index, such as 0, 2 or 3, falls through to Ppt0SurveyActivity.
                if (caliIndex == 1) {
                    // 血压
                    intent = new Intent(this, NibpSingleSurveyActivity.class);
                } else if (caliIndex == 4) {
                    // HRV
                    intent = new Intent(this, HrvSurveyActivity.class);
                } else if (caliIndex == 5) {
                    // 血氧
                    intent = new Intent(this, Spo2SurveyActivity.class);
                } else if (caliIndex == 6) {
                    //放松训练
                    intent = new Intent(this, BreathTrainActivity.class);
                } else {
                    // 默认
                    intent = new Intent(this, Ppt0SurveyActivity.class);
                }
                startActivity(intent);
                // Finishing removes this page from the back stack, so pressing back on the
                // measurement screen does not return to it.
                finish();
                break;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear);
        scheduleMeasureScreen();
        initTitleBar();
        showWearImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending message stops a delayed jump from starting a measurement screen
        // after this page is gone.
        handler.removeMessages(10000);
    }
}
