/*
 * Collects a systolic and a diastolic value and uploads them as a calibration three times in a row
 * through UploadRequest. Each upload goes out only after the previous one reports success. The two
 * text watchers move focus from the systolic field to the diastolic field, and then close the
 * keyboard, once a field reaches 30. A submit click runs validateInput, shows a loading dialog and
 * starts the chain with uploadCalibration. onResponse counts the successes; after the third it
 * either opens device activation or finishes. Any failure resets the counter so that the next
 * submit starts again from the first upload.
 */
package com.draralor.vitaphone.activity.measure;

import com.draralor.vitaphone.util.NameFormatter;
import com.draralor.vitaphone.util.KeyboardUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.device.ActivateDeviceActivity;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.ChangeCaliValueBean;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.measure.SessionInfo;
import com.draralor.vitaphone.util.DialogUtils;

/**
 *  校准NIBP
 *
 */
public class SyncNibpActivity extends BaseTitleActivity implements Handler.Callback,
        View.OnClickListener, ResponseCallback {

    private EditText sysEdit;
    private EditText diaEdit;
    private Button  submitButton;

    // 收缩压
    private int sysValue;
    // 舒张压
    private int diaValue;
    // 校准数据
    private ChangeCaliValueBean calibrateBean;
    // 校准次数
    private int calibrateCount;

    private UserInfo userInfo;

    private UploadRequest uploader;


    /**
     * Runs after each edit. Deleting a lone "0" blocks a leading zero, and that deletion re-enters
     * this watcher with empty text, which returns at once. Example: typing "1", "2", "0" keeps
     * focus while the value is 1 and 12, then jumps to the next field with the cursor at its end
     * when it reaches 120. In the diastolic field, reaching 30 hides the keyboard instead.
     */
    private void limitInput(Editable editable, EditText nextEdit) {
        String value = editable.toString();
        if (TextUtils.isEmpty(value)) {
            return;
        }

        if (TextUtils.equals(value, "0")) {
            editable.delete(0, 1);
            return;
        }
        if (Integer.parseInt(value) >= 30) {
            if (nextEdit != null) {
                nextEdit.requestFocus();
                nextEdit.setSelection(nextEdit.length());
            } else {
                // 最后一个EditText
                KeyboardUtils.hideSoftInput(this);
            }
        }
    }

    private void initData() {
        // 用户信息
        userInfo = ((VitaPhoneApplication) getApplication()).getUserInfo();
        // 获取校准数据对象
        calibrateBean = (ChangeCaliValueBean) getIntent().getSerializableExtra("changeCaliValueBean");
        // 初始化数据
        calibrateCount = 0;
        // 上传
        uploader = new UploadRequest(this);
    }

    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        setTitle(R.string.my_watch_calibrate_nibp);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void initViews() {
        // 收缩压
        sysEdit = (EditText) findViewById(R.id.et_sync_sys);
        // 舒张压
        diaEdit = (EditText) findViewById(R.id.et_sync_dia);
        //提交按钮
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // 输入限制
        sysEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                limitInput(s, diaEdit);
            }
        });
        diaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                limitInput(s, null);
            }
        });
    }

    /**
     * 上传校准
     */
    private void uploadCalibration() {
        // Incremented before the bean is filled, so the three chained calls send tag numbers 1, 2
        // and 3.
        calibrateCount += 1;
        calibrateBean.setUserId(String.valueOf(userInfo.getPid()));

        // A negative computed age is stored as 0.
        int age = NameFormatter.calculateAge(userInfo.getBirthdate());
        if (age >= 0) {
            calibrateBean.setAge(age);
        } else {
            calibrateBean.setAge(0);
        }
        // A sex string of "108" is sent as 108, and any other value, including null, as 107.
        if (("108").equals(userInfo.getSex())) {
            calibrateBean.setSex(108);
        } else {
            calibrateBean.setSex(107);
        }
        calibrateBean.setHeight(Integer.valueOf(userInfo.getHeight()));
        calibrateBean.setWeight(Float.valueOf(userInfo.getWeight()));
        calibrateBean.setPsition(0);
        calibrateBean.setGxyyclm(0);
        calibrateBean.setDia(diaValue);
        calibrateBean.setSys(sysValue);
        // The start and end times and the tag name come from the SessionInfo singleton, so all
        // three uploads in a chain describe the same session.
        calibrateBean.setSts(SessionInfo.getInstance().getStartTime());
        calibrateBean.setEts(SessionInfo.getInstance().getEndTime());
        calibrateBean.setBptagNumber(calibrateCount);
        calibrateBean.setBptag(SessionInfo.getInstance().getName());
        uploader.uploadThreeCalibrate(true, calibrateBean);
    }

    /**
     * 判断EditText输入值是否有误
     *
     * @return 输入有误时为true
     */
    private boolean validateInput() {
        boolean result = true;

        String sysString = sysEdit.getText().toString();
        String diaString = diaEdit.getText().toString();

        if (TextUtils.isEmpty(sysString) || TextUtils.isEmpty(diaString)) {
            DialogUtils.showToast(this,  getString(R.string.please_input_nibp));
            return result;
        }

        try {
            // 收缩压
            sysValue = Integer.parseInt(sysEdit.getText().toString());
            // 舒张压
            diaValue = Integer.parseInt(diaEdit.getText().toString());
        } catch (NumberFormatException e) {
            // A value that does not parse clears both fields, so the user re-enters the pair
            // together.
            sysEdit.getText().clear();
            diaEdit.getText().clear();
            DialogUtils.showToast(this,getString(R.string.please_re_input_nibp));
            return result;
        }

        if (sysValue >= 0 && sysValue <= 255) {
            if (diaValue >= 0 && diaValue <= 255) {
                if (sysValue < diaValue) {
                    DialogUtils.showToast(this, getString(R.string.nibp_not_correct));
                } else {
                    result = false;
                }
            } else {
                DialogUtils.showToast(this, getString(R.string.dia_range_is_not_correct));
            }
        } else {
            DialogUtils.showToast(this, getString(R.string.sys_range_is_not_correct));
        }
        return result;
    }

    @Override
    public void onResponse(int code, Object result, int type, int connectionId) {
        // Only responses whose type equals the three-calibration upload id are handled; all others
        // are ignored.
        if (type == R.string.upload_three_calibrate) {
            if (code == 0) {
                // Example: the first success leaves the count at 1, which is below 3, so the
                // second upload is sent; after the third success the chain ends here.
                if (calibrateCount >= 3) {
                     //三次上传完成
                    // 类型4的设备跳转到激活
                    if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_F1) {
                        // For an F1 device the loading dialog is not dismissed before moving to
                        // activation.
                        startActivity(new Intent(this, ActivateDeviceActivity.class));
                        finish();
                    } else {
                        DialogUtils.dismissLoadingDialog();
                        DialogUtils.showToast(this, getString(R.string.calibrate_success));
                        finish();
                    }
                } else {
                    // 继续上传
                    uploadCalibration();
                }
            } else {
                // 失败
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(this, getString(R.string.calibration_error));
                // Resetting makes the next submit restart the chain with tag number 1.
                calibrateCount = 0;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // No message is handled; every one is reported as not consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_submit:
                // validateInput returns false for good input, hence the negation.
                if (!validateInput()) {
                    DialogUtils.showLoadingDialog(this, getString(R.string.public_wait));
                    // 校准上传
                    uploadCalibration();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_nibp);
        initTitleBar();
        // initData creates the uploader and reads the calibration bean before any click can reach
        // uploadCalibration.
        initData();
        initViews();
    }
}
