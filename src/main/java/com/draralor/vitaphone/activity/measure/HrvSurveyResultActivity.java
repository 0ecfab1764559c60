/*
 * Shows one HRV measurement passed in through the launching Intent and, on a fresh creation only,
 * stamps it with device details, saves it and hands it to HrvUploader. onCreate sets up the title
 * bar and layout, reads the bean, records whether saved state exists, then calls bindViews.
 * bindViews fills five value and status pairs plus the start time, then does the save and upload.
 * The help link opens HrvHelpActivity.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.report.HrvHelpActivity;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.HrvDataBean;
import com.draralor.vitaphone.measure.HrvUploader;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.views.TempStatusView;

/**
 * hrv检测结果
 */
public class HrvSurveyResultActivity extends BaseTitleActivity {
    private static final String TAG = HrvSurveyResultActivity.class.getSimpleName();
    /**
     * Read from the "hrvDataBean" extra. When the extra is absent it is null, so bindViews leaves
     * the views at their layout defaults and nothing is saved or uploaded.
     */
    private HrvDataBean hrvDataBean;
    /**
     * True only when onCreate got no saved state. It guards the save and upload so a recreated
     * activity does not store or send the same measurement twice.
     */
    private boolean firstCreate;

    @SuppressLint("ResourceAsColor")
	private void initTitle() {
        setTitle(R.string.report_title);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void loadIntentData() {
        hrvDataBean = (HrvDataBean) getIntent().getSerializableExtra("hrvDataBean");
    }

    private void bindViews() {
        TextView tvTired = (TextView) findViewById(R.id.tv_hrv_tired);
        TempStatusView tvTiredStatusView = (TempStatusView) findViewById(R.id.view_hrv_tired);
        TextView tvSpiritPress = (TextView) findViewById(R.id.tv_spirit_press);
        TempStatusView tvSpiritPressStatusView = (TempStatusView) findViewById(R.id.view_hrv_spirit_press);
        TextView tvPressIndex = (TextView) findViewById(R.id.tv_pressure_index);
        TempStatusView tvPressIndexStatusView = (TempStatusView) findViewById(R.id.view_hrv_pressure_index);
        TextView tvPressEnable = (TextView) findViewById(R.id.tv_pressure_enable);
        TempStatusView tvPressEnableStatusView = (TempStatusView) findViewById(R.id.view_hrv_pressure_enable);
        TextView tvHr = (TextView) findViewById(R.id.tv_hr);
        TempStatusView tvHrStatusView = (TempStatusView) findViewById(R.id.hr_status_view);
        TextView tvResultTime = (TextView) findViewById(R.id.tv_reslut_time);
        TextView tvHrvHelp = (TextView) findViewById(R.id.tv_hrv_help);
        tvHrvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HrvSurveyResultActivity.this, HrvHelpActivity.class);
                startActivity(intent);
            }
        });
        // Everything below runs from onCreate; save and upload run only on the first creation,
        // not when the activity is recreated.
        if (hrvDataBean != null) {
            // Each value is shown as text, made by concatenating with an empty string, and is also
            // passed to its paired TempStatusView.
            tvTired.setText("" + hrvDataBean.getTired());
            tvTiredStatusView.setValue(hrvDataBean.getTired());
            tvSpiritPress.setText("" + hrvDataBean.getJsyl());
            tvSpiritPressStatusView.setValue(hrvDataBean.getJsyl());
            tvPressIndex.setText("" + hrvDataBean.getYlzs());
            tvPressIndexStatusView.setValue(hrvDataBean.getYlzs());
            tvPressEnable.setText("" + hrvDataBean.getKynl());
            tvPressEnableStatusView.setValue(hrvDataBean.getKynl());
            tvHr.setText("" + hrvDataBean.getHr());
            tvHrStatusView.setValue(hrvDataBean.getHr());
            tvResultTime.setText(DateUtil.formatDateTime(hrvDataBean.getStartTime(), "yyyy-MM-dd HH:mm"));

            // These fields are set on every creation, but they only reach storage and the uploader
            // on the first creation.
            hrvDataBean.setFirmware(DeviceInfo.getInstance().getVersion());
            hrvDataBean.setLocateId(17);
            hrvDataBean.setSuccess(false);
            // H1 and any unrecognised type both map to 412; only D1 maps to 410.
            if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
                hrvDataBean.setDeviceType(String.valueOf(412));
            } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
                hrvDataBean.setDeviceType(String.valueOf(410));
            } else {
                hrvDataBean.setDeviceType(String.valueOf(412));
            }

            if (firstCreate) {
                // The bean is saved with success set to false before HrvUploader is created and
                // started.
                hrvDataBean.save();
                HrvUploader hrvUploader = new HrvUploader(hrvDataBean);
                hrvUploader.upload();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        setContentView(R.layout.activity_hrv_survey_result);
        loadIntentData();
        // Must be set before bindViews, which reads it. A null bundle means a fresh start rather
        // than a recreation.
        firstCreate = savedInstanceState == null;
        bindViews();

    }

}
