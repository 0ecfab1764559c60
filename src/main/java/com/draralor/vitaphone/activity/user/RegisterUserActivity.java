/*
 * Collects a phone number, password, confirmation and SMS code for a new account. The get-code tap
 * checks the number, disables the button and asks UploadRequest for a code. On success, a Handler
 * ticks once a second to show the remaining seconds and re-enables the button when the count runs
 * out. The next tap checks the fields and sends the registration, and a successful reply passes
 * the account, password and returned pid on to RegisterUserInfoActivity. Both replies arrive in
 * onResponse, told apart by urlId.
 */
package com.draralor.vitaphone.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.ResponseMessages;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.InputValidator;
import com.draralor.vitaphone.util.NetworkUtils;
import com.bravitec.app.support.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册账号页面
 */

public class RegisterUserActivity extends BaseTitleActivity implements View.OnClickListener,
        ResponseCallback {

    private static final String TAG = RegisterUserActivity.class.getSimpleName();
    private Button nextButton;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private EditText codeInput;
    private Button getCodeButton;


    private String account;
    private String password;
    private String confirmPassword;
    private String vericode;
    /**
     * Seconds left before another code can be requested. It is reset to 180 whenever the countdown
     * ends or registration succeeds.
     */
    private int countdownSeconds = 180;


    private UploadRequest accountRequester;

    private void initTitle() {
        setTitleBarBackgroundResource(R.drawable.bg_register_title);
        setTitle(R.string.register_user);
    }

    private void initRequester() {
        accountRequester = new UploadRequest(this);
    }

    private void initViews() {
        accountInput = (EditText) findViewById(R.id.et_input_account);
        passwordInput = (EditText) findViewById(R.id.et_input_password);
        confirmInput = (EditText) findViewById(R.id.et_input_confirm);
        codeInput = (EditText) findViewById(R.id.et_input_code);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(this);
    }

    /**
     * 提交注册
     */
    private void submitRegister() {
        // The progress dialog is dismissed in onResponse.
        accountRequester.register(account, vericode, password);
        DialogUtils.showLoadingDialog(this, getString(R.string.public_wait));
    }

    @Override
    public void onResponse(int errorcode, Object response, int urlId, int connectionId) {
        Logger.info(TAG, "state:" + errorcode + ", " + response);
        if (urlId == R.string.register) {
            DialogUtils.dismissLoadingDialog();
            if (errorcode == 0) {
                // If reading "pid" throws, pid stays null and the next screen still opens with a
                // null pid.
                String pid = null;
                try {
                    pid = ((JSONObject) response).getString("pid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, RegisterUserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("account", account);
                bundle.putString("password", password);
                bundle.putString("pid", pid);
                intent.putExtras(bundle);
                countdownSeconds = 180;
                getCodeButton.setEnabled(true);
                getCodeButton.setText(getString(R.string.register_get_code));
                startActivity(intent);
                // finish keeps this form out of the back stack once registration has gone through.
                finish();
            } else {
                // Error replies are expected to carry a String, which is cast and handed to
                // ResponseMessages with the code.
                DialogUtils.showToast(this, ResponseMessages.getErrorMessage(errorcode, (String) response));
            }
        } else if (urlId == R.string.get_code) {
            DialogUtils.dismissLoadingDialog();
            if (errorcode == 0) {
                DialogUtils.showToast(this, getString(R.string.please_check_sms_verification_code));
                // The first tick is posted one second after success; the code button stays
                // disabled until the countdown ends.
                countdownHandler.sendEmptyMessageDelayed(101, 1000);
            } else {
                // A failed request re-enables the button at once, since no countdown was started.
                getCodeButton.setEnabled(true);
                DialogUtils.showToast(this, ResponseMessages.getErrorMessage(errorcode, (String) response));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                account = accountInput.getText().toString();
                password = passwordInput.getText().toString();
                confirmPassword = confirmInput.getText().toString();
                vericode = codeInput.getText().toString();
                // An empty code is rejected before InputValidator checks the number and both
                // passwords; submitRegister runs only when that check returns true.
                if (TextUtils.isEmpty(vericode)) {
                    DialogUtils.showToast(this, getString(R.string.register_validate_code));
                    return;
                }
                if (InputValidator.validateRegisterForm(this, account, password, confirmPassword)) {
                     submitRegister();
                }
                break;
            case R.id.btn_get_code:
                account = accountInput.getText().toString();
                if (!TextUtils.isEmpty(account)) {
                    if(!NetworkUtils.isMobileNumber(account)){
                        DialogUtils.showToast(this, getString(R.string.user_info_phone_form_error));
                        return;
                    }
                    // Disabling the button before the request keeps repeated taps from sending
                    // several code requests while waiting.
                    getCodeButton.setEnabled(false);
                    accountRequester.getCode(account);
                    DialogUtils.showLoadingDialog(this, getString(R.string.public_wait));
                } else {
                    DialogUtils.showToast(this, getString(R.string.register_input_regiter_phone));
                }
                break;
        }
    }

    /**
     * Each message 101 lowers the count by one and posts the next tick. Trace: tick 1 shows 179
     * and tick 180 shows 0. Tick 181 sees 0, resets the count to 180 and re-enables the button,
     * about 181 seconds after the code was sent.
     */
    Handler countdownHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 101:
                    if (countdownSeconds == 0) {
                        countdownSeconds = 180;
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(getString(R.string.register_get_code));
                    } else {
                        countdownSeconds--;
                        countdownHandler.sendEmptyMessageDelayed(101, 1000);
                        getCodeButton.setText(countdownSeconds + getString(R.string.public_sceond));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTitle runs before setContentView. initViews must come after it because findViewById
        // needs the layout.
        initTitle();
        setContentView(R.layout.activity_register_user);
        initRequester();
        initViews();
    }
}
