/*
 * Shows the breathing training result handed over by the previous screen and stores it. onCreate
 * notes whether the activity is being recreated from saved state. showResult reads the HrDataBean
 * extra and fills in the average, minimum and maximum heart rate, the status view and the start
 * time. It then adds firmware, location id 17, success false and a device type code. The bean is
 * saved and passed to HrUploader only on a fresh start, so recreating the screen does not save or
 * upload the same result again.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.HrDataBean;
import com.draralor.vitaphone.measure.HrUploader;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.views.TempStatusView;

/**
 * @Description 呼吸训练结果
 */
public class BreathTrainResultActivity extends BaseTitleActivity {

    /**
     * True when onCreate received saved state; it is set before showResult, which reads it.
     */
    private boolean restored;

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.my_breathing_training);

        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void showResult() {
        Intent intent = getIntent();
        HrDataBean data = (HrDataBean) intent.getSerializableExtra("HrDataBean");
        // Without the extra, nothing is shown or stored.
        if (data != null) {
            TextView aveText = (TextView) findViewById(R.id.tv_ave_hr);
            TextView minText = (TextView) findViewById(R.id.tv_min_hr);
            TextView maxText = (TextView) findViewById(R.id.tv_max_hr);
            TempStatusView statusView = (TempStatusView) findViewById(R.id.hr_status_view);
            TextView timeText = (TextView) findViewById(R.id.tv_reslut_time);
            aveText.setText(ValueFormatter.formatValueBelow250(data.getHr()));
            minText.setText(ValueFormatter.formatValueBelow250(data.getMinHr()));
            maxText.setText(ValueFormatter.formatValueBelow250(data.getMaxHr()));
            statusView.setValue(data.getHr());
            timeText.setText(DateUtil.formatDateTime(data.getStartTime(), "yyyy-MM-dd HH:mm:ss"));

            data.setFirmware(DeviceInfo.getInstance().getVersion());
            data.setLocateId(17);
            data.setSuccess(false);
            // H1 and any type not listed get code 412; D1 gets 410.
            if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
                data.setDeviceType(String.valueOf(412));
            } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
                data.setDeviceType(String.valueOf(410));
            }else {
                data.setDeviceType(String.valueOf(412));
            }

            if (!restored) {
                data.save();

                HrUploader hrUploader = new HrUploader(data);
                hrUploader.upload();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breath_rain_result);
        initTitle();
        restored = savedInstanceState != null;
        showResult();
    }
}
