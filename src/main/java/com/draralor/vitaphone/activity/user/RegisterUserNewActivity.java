/*
 * Collects an account, password, confirmation and verification code to register a new user.
 * Tapping send validates the account, starts a 60-second resend countdown on the button and asks
 * UploadRequest for a check code, at most three times per five-minute window. Tapping finish
 * validates the form and the code before submitting the registration. Both requests answer through
 * onResponse, which tells them apart by the what value and shows results in a popup placed under
 * the title bar. On successful registration it passes the account, password and returned pid to
 * RegisterUserInfoActivity and closes this screen.
 */
package com.draralor.vitaphone.activity.user;

import com.draralor.vitaphone.api.ResponseMessages;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.dialog.VerifyCodePopupWindow;
import com.draralor.vitaphone.util.DensityUtils;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.InputValidator;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.views.ResendCountDownTimer;
import com.bravitec.app.support.Logger;

/**
 * 新用户注册
 */
public class RegisterUserNewActivity extends BaseTitleActivity implements View.OnClickListener, ResponseCallback {

    private static final String TAG = RegisterUserActivity.class.getSimpleName();

    private EditText accountInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private Button sendButton;
    private Button finishButton;
    private EditText vericodeInput;

    private String account;
    private String password;
    private String confirmPassword;
    private String vericode;

    private VerifyCodePopupWindow tipPopup;

    private ResendCountDownTimer countDownTimer;
    private UploadRequest presenter;

    private View majorLayout;
    private int sendCount = 0;

    /**
     * Holds the latest popup text; every branch that calls showTip sets it first.
     */
    private String tipMessage = "";

    /**
     * Anchors the popup at the top of majorLayout, shifted down by the status bar plus title bar
     * height so it sits just below the title.
     */
    private void showTip(String message) {
        tipPopup.setText(message);
        tipPopup.setTextGravity(Gravity.CENTER);
        int statusHeight = DensityUtils.getStatusBarHeight(this);
        // Before layout the title bar reports height 0, so a 50dp estimate is used instead.
        int bar_h = titleBarContainer.getHeight() == 0 ? DensityUtils.dipToPx(this, 50) : titleBarContainer.getHeight();
        tipPopup.showAtLocation(majorLayout, Gravity.TOP, 0, statusHeight + bar_h);
        tipPopup.isShowing();
    }

    private void initTitleBar() {
        setTitleBarBackgroundResource(R.drawable.bg_register_title);
        setTitle(R.string.register_user);
    }

    /**
     * Both objects must exist before any click or response, since showTip and the click handlers
     * use them without null checks.
     */
    private void initPresenter() {
        presenter = new UploadRequest(this);
        tipPopup = new VerifyCodePopupWindow(this);
    }

    private void initViews() {
        majorLayout = findViewById(R.id.ll_major);
        accountInput = (EditText) findViewById(R.id.et_input_account);
        passwordInput = (EditText) findViewById(R.id.et_input_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_password);
        vericodeInput = (EditText) findViewById(R.id.et_input_vericode);
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        sendButton.setText(R.string.register_user_get_vericode);
        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);

        titleBarContainer = (RelativeLayout) findViewById(R.id.ll_title_bar_container);

        // Counts down 60 seconds in 1-second ticks and drives the send button's display.
        countDownTimer = new ResendCountDownTimer(this, 60 * 1000L, 1000L, sendButton);
    }

    private void doRegister() {
        presenter.register(account, vericode, password);
    }

    @Override
    public void onResponse(int state, Object data, int what, int flag) {
        // Dismisses the loading dialog on every response, before branching on which request it
        // belongs to.
        DialogUtils.dismissLoadingDialog();
        // The what value is the string resource id that tags the request.
        if (what == R.string.account_get_check_code) {
            Logger.info(TAG, "get_vericode_state : " + state + "   data =" + data);
            if (state == 0) {
                String helpful_message_tip = getResources().getString(R.string.register_user_identifying_code_has_sent_to);
                String check = getResources().getString(R.string.register_user_check_please);
                // Masks whichever form the account takes: a phone number is masked, and an email
                // overrides that with a masked email. Anything else leaves an empty string.
                String mobile = NetworkUtils.isMobileNumber(account) ? NetworkUtils.maskPhone(account) : "";
                mobile = NetworkUtils.isEmail(account) ? NetworkUtils.maskEmail(account) : mobile;
                tipMessage = helpful_message_tip + mobile + "\n" + check;
            } else {
                // Codes of 1001 and above map to specific messages. Lower nonzero codes show
                // generic text followed by the raw data.
                if (state >= 1001) {
                    tipMessage = ResponseMessages.getErrorMessage(state, null);
                } else {
                    tipMessage = getResources().getString(R.string.register_user_info_update_error) + data;
                }
                // Cancelling stops the ticks, and calling onFinish directly runs the
                // end-of-countdown step now rather than after 60 seconds. Clearing sendCount lets
                // the user retry without hitting the three-send limit.
                countDownTimer.cancel();
                countDownTimer.onFinish();
                sendCount = 0;
            }
            showTip(tipMessage);
        } else if (what == R.string.register) {
            Logger.info(TAG, "register_state :" + state + "data =" + data);
            if (state == 0) {
                Intent intent = new Intent(RegisterUserNewActivity.this, RegisterUserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("account", account);
                bundle.putString("password", password);
                // On success the data is read as a JSON object, and its pid is forwarded for the
                // next registration step.
                bundle.putString("pid", ((org.json.JSONObject) data).optString("pid"));
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } else {
                if (state >= 1001) {
                    tipMessage = ResponseMessages.getErrorMessage(state, null);
                } else {
                    tipMessage = getResources().getString(R.string.register_user_info_update_error) + data;
                }
                showTip(tipMessage);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Example: sends at 0, 1 and 2 minutes bring the count to 3, so a tap at 3 minutes
                // only shows the toast. The reset posted at the first send clears the count at 5
                // minutes.
                if (sendCount >= 3) {
                    DialogUtils.showToast(this, getString(R.string.register_user_more_than_three_vericode_in_five_minite));
                    return;
                }
                account = accountInput.getText().toString();
                if (InputValidator.validateAccountAndPassword(this, account, "666666")) {
                    // The countdown starts when the request is sent, not when it succeeds. A
                    // failed response cancels it in onResponse.
                    countDownTimer.start();
                    sendCount++;
                    Logger.info(TAG, "count = " + sendCount);
                    // Only the first send in a window schedules the reset, so the five minutes run
                    // from that first send. A reset posted earlier still fires even after a
                    // failure has already zeroed the count.
                    if (sendCount == 1) {
                        // reset the send limit after five minutes
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendCount = 0;
                                Logger.info(TAG, "now count = " + sendCount);
                            }
                        }, 5 * 60 * 1000L);
                    }
                    presenter.requestCheckCode(account);
                }
                break;
            case R.id.btn_finish:
                account = accountInput.getText().toString();
                password = passwordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();
                vericode = vericodeInput.getText().toString();
                // The verification code is checked only after the validator accepts the account
                // and both passwords, so an empty code is reported last.
                if (InputValidator.validateRegisterForm(this, account, password, confirmPassword)) {
                    if (TextUtils.isEmpty(vericode)) {
                        tipMessage = getResources().getString(R.string.register_user_validate_vericode_isempty);
                        showTip(tipMessage);
                        return;
                    }
                    doRegister();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setContentView(R.layout.activity_register_user_new);
        // Runs after setContentView, because initViews looks up views in that layout and the
        // presenter and popup must be ready before the buttons get their listeners.
        initPresenter();
        initViews();
    }
}
