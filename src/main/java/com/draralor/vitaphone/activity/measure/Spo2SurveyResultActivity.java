/*
 * Shows a blood-oxygen result passed in the intent under "Spo2DataBean": the SpO2 and heart-rate
 * values with their status views, plus the formatted start time. Before saving, it fills in the
 * upload fields: firmware from DeviceInfo, a fixed locate id, a success flag and a device-type
 * code. On a first creation the bean is then stored locally and handed to Spo2Uploader. onCreate
 * sets the restored flag before binding, and that flag decides whether this save-and-upload step
 * runs.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.Spo2DataBean;
import com.draralor.vitaphone.measure.Spo2Uploader;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.views.TempStatusView;

/**
 * <p>描述：血氧检测结果页面</p>
 */
public class Spo2SurveyResultActivity extends BaseTitleActivity {
    private static final String TAG = Spo2SurveyResultActivity.class.getSimpleName();

    // 血氧数据
    private Spo2DataBean spo2Data;

    // 是否为重建（如屏幕旋转）后的页面
    private boolean restored;

    /**
     * 初始化标题栏
     */
    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.report_title);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    /**
     * 加载Intent数据
     */
    private void loadIntentData() {
        // The cast yields null when the extra is absent, and bindResultViews then leaves every
        // view unfilled.
        spo2Data = (Spo2DataBean) getIntent().getSerializableExtra("Spo2DataBean");
    }

    /**
     * 绑定结果视图
     */
    private void bindResultViews() {
        TextView tvSpo2 = (TextView) findViewById(R.id.tv_spo2);
        TempStatusView spo2View = (TempStatusView) findViewById(R.id.view_spo2);
        TextView tvHr = (TextView) findViewById(R.id.tv_hr);
        TempStatusView hrStatusView = (TempStatusView) findViewById(R.id.hr_status_view);
        TextView tvResultTime = (TextView) findViewById(R.id.tv_reslut_time);
        TextView tvHrvHelp = (TextView) findViewById(R.id.tv_hrv_help);
        // Filling the views, saving and uploading all happen only when the intent carried data;
        // a page restored from its saved state is filled but not saved or uploaded again.
        if (spo2Data != null) {
            // SpO2数据
            tvSpo2.setText(spo2Data.getSpo2() + "");
            spo2View.setValue(spo2Data.getSpo2());
            // 心率数据
            tvHr.setText(spo2Data.getHr() + "");
            hrStatusView.setValue(spo2Data.getHr());
            // 日期
            tvResultTime.setText(DateUtil.formatDateTime(spo2Data.getStartTime(), "yyyy-MM-dd HH:mm"));
            // 其它数据（方便上传）
            spo2Data.setFirmware(DeviceInfo.getInstance().getVersion());
            spo2Data.setLocateId(17);
            spo2Data.setSuccess(false);
            // H1 maps to "412", D1 to "410", and any other type also falls back to "412".
            if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
                spo2Data.setDeviceType("412");
            } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
                spo2Data.setDeviceType("410");
            } else {
                spo2Data.setDeviceType("412");
            }

            if (!restored) {
                spo2Data.save();
                new Spo2Uploader(spo2Data).upload();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        setContentView(R.layout.activity_spo2_survey_result);

        loadIntentData();
        // A non-null saved state means the bean was already saved and uploaded by the earlier
        // instance of this page.
        restored = savedInstanceState != null;
        bindResultViews();
    }
}
