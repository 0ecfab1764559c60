/*
 * Shows one stored measurement read from intent extras: nurse and measured blood pressure, heart
 * rate, calibration values, environment readings, posture image and end time. Apart from its
 * label, the page is read-only. onCreate runs initViews, which also builds the label dialog, then
 * loadExtras to fill the views, then initAccount. Tapping the label row opens the dialog. Submit
 * checks the text and calls updateLabel with account, label and mid. On result code 0 it updates
 * the shown label and broadcasts "action.Report.Adapter" with POSITION and LABEL, so the report
 * list can update its row. The finish button and the close icon both end the activity.
 */
package com.draralor.vitaphone.activity.report;

import com.draralor.vitaphone.util.KeyboardUtils;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseControlActivity;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DialogUtils;

/**
 * 测量项 报告页面 静态页面
 */
public class MeasureItemReportActivity extends BaseControlActivity implements View.OnClickListener {
    /**
     * 测量姿势标志位
     */
    private final static int POSTURE_STAND = 1;
    /**
     * Posture codes from the MEASURE_POSTURE extra. Any other value, including the default 0,
     * shows the sitting image.
     */
    private final static int POSTURE_LAY = 2;
    /**
     * 护士第一次测量的收缩压
     */
    private TextView ssy1View;


    /**
     * 护士第一次测量的舒张压
     */
    private TextView szy1View;

    /**
     * 护士第二次测量的收缩压
     */
    private TextView ssy2View;

    /**
     * 护士第二次测量的舒张压
     */
    private TextView szy2View;

    /**
     * 血压测量结果, 收缩压
     */
    private TextView measureSsyView;

    /**
     * 血压测量结果, 舒张压
     */
    private TextView measureSzyView;

    /**
     * 测量结果心率
     */
    private TextView measureHrView;

    /**
     * 收缩压 校准 值
     */
    private TextView calibrationSsyView;

    /**
     * 舒张压 校准 值
     */
    private TextView calibrationSzyView;

    /**
     * 环境温度, 环境湿度, 手部温度, 大气压控件
     */
    private TextView envTempLabel, envHumidityLabel, handTempLabel, atmosLabel;

    /**
     * These four views are only recoloured in initViews and never receive text here.
     */
    private TextView contact1View, contact2View;

    private TextView symbol1View, symbol2View;

    /**
     * 测量时间控件
     */
    private TextView timeView;

    /**
     * 完成按钮控件
     */
    private Button finishButton;

    /**
     * 当前app
     */
    private VitaPhoneApplication app;

    /**
     * 用户账号
     */
    private String account;

    /**
     * 校准收缩压
     */
    private int calibrateSys;

    /**
     * 校准舒张压
     */
    private int calibrateDia;

    /**
     * 测量开始时间
     */
    private long startTime;

    /**
     * 测量结束时间
     */
    private long endTime;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 标记显示控件
     */
    private TextView noticeText;

    /**
     * 标记编辑对话框
     */
    private BigBaseDialog noticeDialog;

    /**
     * 标记
     */
    private String label;

    /**
     * 标记 编辑控件
     */
    private EditText labelEdit;

    /**
     * 测量mid
     */
    private String mid;

    /**
     * 这条数据在报告列表中的位置
     */
    private int position;

    /**
     * 环境温度, 环境湿度, 手部温度, 大气压 输入框
     */
    private EditText envTempEdit, envHumidityEdit, handTempEdit, atmPressureEdit;

    /**
     * Shows first name followed by surname, with no separator.
     */
    private void initAccount() {
        app = (VitaPhoneApplication) getApplication();
        TextView accountView = (TextView) findViewById(R.id.tv_account);
        accountView.setText(app.getUserInfo().getFirstname() + app.getUserInfo().getSurname());
    }

    /**
     * 初始化UI控件
     */
    private void initViews() {

        // 对话框
        initNoticeDialog();
        // These inputs show the environment values from the extras and are disabled below, so they
        // cannot be edited.
        envTempEdit = (EditText) findViewById(R.id.et_environment_temp);
        envHumidityEdit = (EditText) findViewById(R.id.et_environment_umidity);
        handTempEdit = (EditText) findViewById(R.id.et_hand_temp);
        atmPressureEdit = (EditText) findViewById(R.id.et_atm_pressure);

        ssy1View = (TextView) findViewById(R.id.tv_ssy_1);
        szy1View = (TextView) findViewById(R.id.tv_szy_1);
        ssy2View = (TextView) findViewById(R.id.tv_ssy_2);
        szy2View = (TextView) findViewById(R.id.tv_szy_2);
        measureSsyView = (TextView) findViewById(R.id.tv_measure_ssy);
        measureSzyView = (TextView) findViewById(R.id.tv_measure_szy);
        measureHrView = (TextView) findViewById(R.id.tv_measure_hr);
        calibrationSsyView = (TextView) findViewById(R.id.tv_calibration_ssy);
        calibrationSzyView = (TextView) findViewById(R.id.tv_calibration_szy);

        envTempLabel = (TextView) findViewById(R.id.tv_environment_temp);
        envHumidityLabel = (TextView) findViewById(R.id.tv_environment_umidity);
        handTempLabel = (TextView) findViewById(R.id.tv_hand_temp);
        atmosLabel = (TextView) findViewById(R.id.tv_atmos);

        contact1View = (TextView) findViewById(R.id.tv_contact1);
        contact2View = (TextView) findViewById(R.id.tv_contact2);
        symbol1View = (TextView) findViewById(R.id.tv_symbol1);
        symbol2View = (TextView) findViewById(R.id.tv_symbol2);
        timeView = (TextView) findViewById(R.id.tv_time);
        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);

        // All label views and inputs get the same text_color_14 colour, including the disabled
        // inputs.
        envTempLabel.setTextColor(getResources().getColor(R.color.text_color_14));
        envHumidityLabel.setTextColor(getResources().getColor(R.color.text_color_14));
        handTempLabel.setTextColor(getResources().getColor(R.color.text_color_14));
        atmosLabel.setTextColor(getResources().getColor(R.color.text_color_14));
        contact1View.setTextColor(getResources().getColor(R.color.text_color_14));
        contact2View.setTextColor(getResources().getColor(R.color.text_color_14));
        symbol1View.setTextColor(getResources().getColor(R.color.text_color_14));
        symbol2View.setTextColor(getResources().getColor(R.color.text_color_14));

        envTempEdit.setTextColor(getResources().getColor(R.color.text_color_14));
        envHumidityEdit.setTextColor(getResources().getColor(R.color.text_color_14));
        handTempEdit.setTextColor(getResources().getColor(R.color.text_color_14));
        atmPressureEdit.setTextColor(getResources().getColor(R.color.text_color_14));

        // With the inputs disabled and the finish button invisible, the label dialog is the page's
        // only editable part.
        envTempEdit.setEnabled(false);
        envHumidityEdit.setEnabled(false);
        handTempEdit.setEnabled(false);
        atmPressureEdit.setEnabled(false);
        finishButton.setVisibility(View.INVISIBLE);

        // 标记
        noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
        // The ll_notice row and the activity's iv_close both route to onClick. The dialog's own
        // iv_close gets a separate listener in initNoticeDialog.
        noticeText = (TextView) findViewById(R.id.tv_notice);
        noticeLayout.setOnClickListener(this);
        ImageView mClose = (ImageView) findViewById(R.id.iv_close);
        mClose.setOnClickListener(this);
    }

    /**
     * 加载意图
     */
    private void loadExtras() {
        // getExtras is dereferenced without a check, so the caller must pass extras. A missing int
        // key reads as 0 and a missing String key as null.
        Bundle bundle = getIntent().getExtras();
        account = bundle.getString("ACCOUNT");
        int nurseSys1 = bundle.getInt("NURSE_SYS_1");
        int nurseDia1 = bundle.getInt("NURSE_DIA_1");
        int nurseSys2 = bundle.getInt("NURSE_SYS_2");
        int nurseDia2 = bundle.getInt("NURSE_DIA_2");
        int measureSys = bundle.getInt("MEASURE_SYS");
        int measureDia = bundle.getInt("MEASURE_DIA");
        int measureHr = bundle.getInt("MEASURE_HR");
        calibrateSys = bundle.getInt("CALIBRATE_SYS");
        calibrateDia = bundle.getInt("CALIBRATE_DIA");
        String temp = bundle.getString("TEMPERATURE");
        String humidity = bundle.getString("UMIDITY");
        String handTemp = bundle.getString("HAND_TEMP");
        String air = bundle.getString("AIR");
        label = bundle.getString("LABEL");
        startTime = bundle.getLong("STS");
        endTime = bundle.getLong("ETS");
        fileName = bundle.getString("FILE_NAME");
        mid = bundle.getString("MID");
        position = bundle.getInt("POSITION");
        // A missing posture defaults to 0, which selects the sitting image.
        int bpTestSite = bundle.getInt("MEASURE_POSTURE", 0);

        // A value of 0 counts as not measured, and its view keeps the text from the layout.
        if (nurseSys1 != 0) {
            ssy1View.setText("" + nurseSys1);
        }

        if (nurseDia1 != 0) {
            szy1View.setText("" + nurseDia1);
        }

        if (nurseSys2 != 0) {
            ssy2View.setText("" + nurseSys2);
        }

        if (nurseDia2 != 0) {
            szy2View.setText("" + nurseDia2);
        }

        if (measureSys != 0) {
            measureSsyView.setText("" + measureSys);
        }

        if (measureDia != 0) {
            measureSzyView.setText("" + measureDia);
        }

        if (measureHr != 0) {
            measureHrView.setText("" + measureHr);
        }


        // Calibration values are shown unconditionally, so a missing one appears as "0".
        calibrationSsyView.setText("" + calibrateSys);
        calibrationSzyView.setText("" + calibrateDia);

        // A value is shown only when it is empty or above 0. For example, "23.5" is shown while
        // "0" or "-1" leaves the field blank. Non-numeric text makes Float.valueOf throw
        // NumberFormatException.
        if (TextUtils.isEmpty(temp) || Float.valueOf(temp) > 0) {
            envTempEdit.setText(temp);
        }

        if (TextUtils.isEmpty(humidity) || Float.valueOf(humidity) > 0) {
            envHumidityEdit.setText(humidity);
        }

        if (TextUtils.isEmpty(handTemp) || Float.valueOf(handTemp) > 0) {
            handTempEdit.setText(handTemp);
        }

        if (TextUtils.isEmpty(air) || Float.valueOf(air) > 0) {
            atmPressureEdit.setText(air);
        }

        // The label row is always shown. Its text is replaced only when a label came in the
        // extras.
        noticeLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(label)) {
            noticeText.setText(label);
        }

        // The time shown is ETS, the measurement end, not STS.
        timeView.setText(DateUtil.formatDateTime(endTime, "yyyy年MM月dd日 HH:mm"));

        ImageView mImg = (ImageView) findViewById(R.id.iv_posture);
        if (bpTestSite == POSTURE_STAND) {
            mImg.setImageResource(R.drawable.ic_cali_stand);
        } else if (bpTestSite == POSTURE_LAY) {
            mImg.setImageResource(R.drawable.ic_cali_lay);
        } else {
            mImg.setImageResource(R.drawable.ic_cali_sit);
        }

    }

    /**
     * 标签布局
     */
    private LinearLayout noticeLayout;

    /**
     * This runs from initViews before loadExtras, so label is still null when it is copied into
     * labelEdit. The onClick handler refills the edit box from label before each show.
     */
    private void initNoticeDialog() {

        noticeDialog = new BigBaseDialog(this, 0.9f, 0.8f);
        noticeDialog.setContentView(R.layout.dialog_add_notice);
        labelEdit = (EditText) noticeDialog.findViewById(R.id.et_text);
        labelEdit.setText(label);

        // 取消
        ImageView backBtn = (ImageView) noticeDialog.findViewById(R.id.iv_close);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog discards the edit: label keeps its value and nothing is sent.
                if (noticeDialog != null && noticeDialog.isShowing()) {
                    noticeDialog.dismiss();
                }
                KeyboardUtils.hideSoftInput(MeasureItemReportActivity.this);
            }
        });

        // 完成
        Button submitBtn = (Button) noticeDialog.findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // label takes the typed text before the check and the request. From here on it
                // holds that text, whatever the outcome.
                label = labelEdit.getText().toString();
                String content = label;
                // Accepts only letters, digits, CJK characters in the range u4e00 to u9fa5, and
                // punctuation. Empty text passes, which clears the label. For example, "note 1" is
                // rejected because of its space.
                if (!content.matches("[a-zA-Z0-9\\u4e00-\\u9fa5\\p{P}]+") && !TextUtils.isEmpty(content))
                {
                    DialogUtils.showToast(MeasureItemReportActivity.this,
                            getString(R.string.the_tag_contains_illegal_characters));
                    return;
                }

                // Disabling the button blocks a second submit while the request is pending. The
                // callback re-enables it for both success and failure.
                v.setEnabled(false);
                DialogUtils.showLoadingDialog(MeasureItemReportActivity.this,
                        getString(R.string.public_wait_please));

                new UploadRequest(new ResponseCallback() {
                    @Override
                    public void onResponse(int code, Object data, int urlId, int connectionId) {
                        DialogUtils.dismissLoadingDialog();
                        // code 0 counts as success. Only then is the shown label updated
                        // and the broadcast sent.
                        if (code == 0) {
                            // The broadcast carries the row position received in the extras, so
                            // the list page knows which entry's label to replace.
                            noticeText.setText(label);
                            Intent i = new Intent();
                            i.setAction("action.Report.Adapter");
                            i.putExtra("POSITION", position);
                            i.putExtra("LABEL", label);
                            sendBroadcast(i);

                        } else {
                            DialogUtils.showToast(MeasureItemReportActivity.this,
                                    getString(R.string.failed_to_update_remarks));
                        }

                        v.setEnabled(true);

                        // 关闭
                        if (noticeDialog != null && noticeDialog.isShowing()) {
                            noticeDialog.dismiss();
                        }
                    }
                }).updateLabel(account, label, mid);

                // The keyboard is hidden as soon as the request is sent, without waiting for the
                // response.
                KeyboardUtils.hideSoftInput(MeasureItemReportActivity.this);

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 完成或关闭
            case R.id.btn_finish:
            // btn_finish falls through to iv_close, so both simply close the page.
            case R.id.iv_close: {
                finish();
                break;
            }
            // 标签布局
            case R.id.ll_notice: {
                // Without a mid there is nothing for updateLabel to address, so the label cannot
                // be edited.
                if (TextUtils.isEmpty(mid)) {
                    return;
                }
                // The isShowing check keeps a second tap from reopening a dialog that is already
                // open.
                if (noticeDialog != null && !noticeDialog.isShowing()) {

                    // 编辑模式
                    KeyboardUtils.showKeyboard(labelEdit);
                    // 填充数据
                    if (!TextUtils.isEmpty(label)) {
                        labelEdit.setText(label);
                    }

                    noticeDialog.show();
                }
            }

            // The ll_notice case has no break and falls through to here, where the default only
            // breaks.
            default:
                break;
        }
    }

    /**
     * initViews must come before loadExtras, which writes into the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_value);
        initViews();
        loadExtras();

        initAccount();
    }
}
