/*
 * Signs a user in with a phone number and an SMS code. The send button checks the number, starts a
 * resend countdown on itself, counts sends within a five-minute window and requests a code through
 * UploadRequest, whose reply comes to onResponse. The next button hands the account and code to
 * LoginController, and onResult then opens MainActivity on success. Both callbacks dismiss the
 * loading dialog and report problems in a popup tip just under the title bar.
 */
package com.draralor.vitaphone.activity.user;

import com.draralor.vitaphone.api.ResponseMessages;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.dialog.VerifyCodePopupWindow;
import com.draralor.vitaphone.measure.LoginController;
import com.draralor.vitaphone.util.DensityUtils;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.views.ResendCountDownTimer;
import com.bravitec.app.support.Logger;

public class LoginByMessageActivity extends BaseTitleActivity implements View.OnClickListener, ResponseCallback, LoginController.LoginListener {
    private static final String TAG = LoginByMessageActivity.class.getSimpleName();
    private View majorLayout;
    private VerifyCodePopupWindow tipPopup;
    private VitaPhoneApplication app;
    private EditText accountInput;
    private EditText vericodeInput;
    private Button sendCodeButton;
    private Button nextButton;

    private UploadRequest accountRequester;
    private LoginController loginManager;

    private String account;
    private String vericode;
    private ResendCountDownTimer countDownButton;

    /**
     * Number of code requests in the current window. Once it reaches 3, further taps are refused.
     * It drops back to 0 five minutes after the first send, or when a send fails.
     */
    private int sendCount;

    private void showTip(String msg) {
        tipPopup.setText(msg);
        tipPopup.setTextGravity(Gravity.CENTER);
        int statusHeight = DensityUtils.getStatusBarHeight(this);
        // getHeight() is 0 before layout, so 50dp stands in. The tip's top is placed at status bar
        // height plus this value, just under the title bar.
        int titleHeight =   titleBarContainer.getHeight() == 0 ? DensityUtils.dipToPx(this,50) : titleBarContainer.getHeight();
        tipPopup.showAtLocation(majorLayout, Gravity.TOP, 0, statusHeight+titleHeight);
        boolean isShow = tipPopup.isShowing();
    }


    private void initState() {

    }

    private void initServices() {
        app = (VitaPhoneApplication) getApplication();
        accountRequester = new UploadRequest(this);
        loginManager = new LoginController(this, this);
        tipPopup = new VerifyCodePopupWindow(this);
    }

    private void initViews() {
        majorLayout = findViewById(R.id.ll_major);
        // titleBarContainer comes from the base class and is assigned here because showTip reads
        // its height.
        titleBarContainer = (RelativeLayout) findViewById(R.id.ll_title_bar_container);
        accountInput = (EditText) findViewById(R.id.et_input_account);
        vericodeInput = (EditText) findViewById(R.id.et_input_vericode);
        sendCodeButton = (Button) findViewById(R.id.btn_send);
        sendCodeButton.setOnClickListener(this);
        sendCodeButton.setText(R.string.register_user_get_vericode);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        // Runs for 60 000 ms in 1 000 ms steps, bound to the send button, and is started on each
        // accepted send.
        countDownButton = new ResendCountDownTimer(this, 1 * 60 * 1000, 1 * 1000, sendCodeButton);
    }

    private void initListeners() {
        nextButton.setAlpha((float) 0.3);
        nextButton.setClickable(false);
        vericodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only on edits of the code field, and only enables the button once both
                // fields hold text; nothing here dims it again.
                if (!TextUtils.isEmpty(accountInput.getText().toString()) && !TextUtils.isEmpty(vericodeInput.getText().toString())) {
                    nextButton.setAlpha((float) 1.0);
                    nextButton.setClickable(true);
                }
            }
        });
    }

    /**
     * 提交登录
     */
    private void submitLogin() {
        account = accountInput.getText().toString();
        vericode = vericodeInput.getText().toString();
        // Only the code is checked here; the number's format is checked when a code is requested.
        if (TextUtils.isEmpty(vericode)){
            showTip(getResources().getString(R.string.register_user_validate_vericode_isempty));
            return;
        }
        loginManager.loginDynamic(account, vericode);
        DialogUtils.showLoadingDialog(this, getString(R.string.public_wait));
    }

    /**
     * 登录结果反馈
     *
     * @param errorcode errorcode=0,代表登录成功;errorcode!=0 代表登录失败,这时可通过response获得登录失败的原因
     */
    @Override
    public void onResult(int errorcode, Object response, int direct) {
        Logger.info(TAG, "go here state = " + errorcode + " /data = " + response);
        DialogUtils.dismissLoadingDialog();
        // On success MainActivity starts and this screen finishes, so pressing back does not
        // return to it.
        if (errorcode == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            String tip = "";
            // Codes of 1001 and above get their text from ResponseMessages. Lower codes show a
            // localized prefix followed by the response's string form.
            if (errorcode >= 1001) {
                tip = ResponseMessages.getErrorMessage(errorcode, null);
            } else {
                tip = getResources().getString(R.string.user_login_fail_because_of) + response;
            }
            showTip(tip);
        }
    }

    @Override
    public void onResponse(int errorcode, Object response, int urlId, int connectionId) {
        DialogUtils.dismissLoadingDialog();
        if (urlId == R.string.dynamic_login) {
            Logger.info(TAG, "dynamic_login = " + errorcode);
            String tip = "";
            if (errorcode == 0) {
                tip = getResources().getString(R.string.register_user_message_verifycode_has_sent);
            } else {
                if (errorcode >= 1001) {
                    tip = ResponseMessages.getErrorMessage(errorcode, null);
                } else {
                    tip = getResources().getString(R.string.register_user_vericode_sent_fail) + response;
                }
                //停止重发倒计时
                countDownButton.cancel();
                // onFinish is called by hand after cancel, so the timer's end step runs now rather
                // than when the 60 s would run out. Clearing sendCount keeps a failed send from
                // counting toward the limit of three.
                countDownButton.onFinish();
                sendCount = 0;
            }
            showTip(tip);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initState();
        setContentView(R.layout.activity_login_by_message);
        // initServices creates tipPopup before any tip can show. initViews must follow
        // setContentView and come before initListeners, which uses the views it finds.
        initServices();
        initViews();
        initListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Trace: sends at 0, 1 and 2 minutes raise sendCount to 3. A tap at 3 minutes only
                // shows the limit tip. The reset posted by the first send fires at 5 minutes and
                // allows sending again.
                if (sendCount >= 3) {
                    showTip(getResources().getString(R.string.register_user_more_than_three_vericode_in_five_minite));
                    return;
                }
                account = accountInput.getText().toString();
                if(!NetworkUtils.isMobileNumber(account)){
                    showTip(getResources().getString(R.string.user_info_phone_form_error));
                    return;
                }
                countDownButton.start();
                sendCount++;
                Logger.info(TAG, "count = " + sendCount);
                // Only the first send posts the 300 000 ms reset, so the window runs from that
                // send, not from the latest one.
                if (sendCount == 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCount = 0;
                            Logger.info(TAG, "now count = " + sendCount);
                        }
                    }, 1000 * 60 * 5);
                }
                accountRequester.dynamicLogin(account,"");
                break;
            case R.id.btn_next:
                submitLogin();
                break;
        }
    }

}
