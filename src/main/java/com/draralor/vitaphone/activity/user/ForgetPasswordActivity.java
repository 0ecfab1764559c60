/*
 * Resets a forgotten password in two requests that share one UploadRequest, with every response
 * arriving in onResponse. The send button validates the account, starts a 60-second resend
 * countdown and asks for a verification code. It allows at most three sends per five-minute
 * window, counted from the first send. The finish button validates the form and submits account,
 * new password and code; on success it opens LoginActivity and finishes this screen. Results and
 * errors are shown in a popup placed just below the title bar.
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

public class ForgetPasswordActivity extends BaseTitleActivity implements View.OnClickListener, ResponseCallback {

    private static final String TAG = ForgetPasswordActivity.class.getSimpleName();

    private EditText accountInput, passwordInput, confirmInput;
    private EditText vericodeInput;
    private Button sendButton, finishButton;

    /**
     * Restarted on each code send; a failed code response cancels it early.
     */
    private ResendCountDownTimer countDownTimer;
    private UploadRequest request;
    /**
     * account is overwritten on both send and finish, so a code response masks whichever account
     * was submitted last.
     */
    private String account, password, confirmPassword, vericode;
    /**
     * Counts code sends in the current window. Three blocks further sends, and a failed code
     * response sets it back to 0.
     */
    private int sendCount = 0;

    private VerifyCodePopupWindow verifyPopup;
    private View majorView;

    /**
     * Shows the message in verifyPopup at the top of majorView, pushed down by the status bar
     * height plus the title bar height.
     */
    private void showPopup(String message) {
        verifyPopup.setText(message);
        verifyPopup.setTextGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
        int statusBarHeight = DensityUtils.getStatusBarHeight(this);
        int titleBarHeight = 0;

        // The height reads 0 until the title bar has been laid out, so 50 dp converted to pixels
        // is used instead.
        if (titleBarContainer.getHeight() == 0) {
            int dp50 = DensityUtils.dipToPx(this, 50);
            titleBarHeight = dp50;
        } else {
            titleBarHeight = titleBarContainer.getHeight();
        }
        verifyPopup.showAtLocation(majorView, Gravity.TOP, 0, statusBarHeight + titleBarHeight);
        verifyPopup.isShowing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        setContentView(R.layout.activity_forget_password);
        initRequest();
        initViews();
    }

    private void initTitle() {
        setTitle(R.string.user_forget_password);
        setTitleBarBackgroundResource(R.drawable.bg_register_title);
    }

    private void initRequest() {
        // This activity is the callback for every request made through this object; onResponse
        // tells the requests apart by requestCode.
        request = new UploadRequest(this);
        verifyPopup = new VerifyCodePopupWindow(this);
    }

    private void initViews() {
        majorView = this.findViewById(R.id.ll_major);
        // Assigned from this layout because showPopup reads its height.
        titleBarContainer = (RelativeLayout) findViewById(R.id.ll_title_bar_container);
        accountInput = (EditText) this.findViewById(R.id.et_input_account);
        passwordInput = (EditText) this.findViewById(R.id.et_input_password);
        confirmInput = (EditText) this.findViewById(R.id.et_confirm_password);
        vericodeInput = (EditText) this.findViewById(R.id.et_input_vericode);
        sendButton = (Button) this.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        sendButton.setText(R.string.register_user_get_vericode);
        finishButton = (Button) this.findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
        // 60000 ms in total, with a tick every 1000 ms, driving sendButton.
        countDownTimer = new ResendCountDownTimer(this, 60000L, 1000L, sendButton);
    }

    /**
     * Copies all four inputs into fields. validateRegisterForm must pass before the code is
     * checked, and an empty code shows a popup without sending anything.
     */
    private void resetPassword() {
        account = accountInput.getText().toString();
        password = passwordInput.getText().toString();
        confirmPassword = confirmInput.getText().toString();
        vericode = vericodeInput.getText().toString();

        if (InputValidator.validateRegisterForm(this, account, password, confirmPassword)) {

            if (TextUtils.isEmpty(vericode)) {
                showPopup(getResources().getString(R.string.register_user_validate_vericode_isempty));
            } else {
                // The loading dialog shown here is dismissed in the password_reset branch of
                // onResponse.
                request.passwordReset(account, password, vericode);
                DialogUtils.showLoadingDialog(this, getString(R.string.public_wait));
            }
        }
    }

    @Override
    public void onResponse(int state, Object obj, int requestCode, int connectionId) {
        // requestCode is a string resource id that identifies which request answered.
        if (requestCode == R.string.password_reset_code) {// 找回密码的验证码
            Logger.info(TAG, "forget_password_get_vericode_state = " + state);
            String message = "";
            if (state == 0) {// 请求成功
                String appendStart = getResources().getString(R.string.register_user_identifying_code_has_sent_to);
                String append_account = "";
                String checkPorpmt = getResources().getString(R.string.register_user_check_please);

                // The account is masked according to its kind. One that is neither a mobile number
                // nor an email adds nothing between the two text pieces.
                if (NetworkUtils.isMobileNumber(account)) {
                    append_account = NetworkUtils.maskPhone(account);
                } else if (NetworkUtils.isEmail(account)) {
                    append_account = NetworkUtils.maskEmail(account);
                }
                message = appendStart + append_account + "\n" + checkPorpmt;

            } else if (state >= 1001) {
                message = ResponseMessages.getErrorMessage(state, null);
                // cancel alone stops the timer without calling onFinish, so onFinish is called
                // directly to run the finish handling at once. sendCount returns to 0 so a failed
                // send does not count toward the limit.
                countDownTimer.cancel();
                countDownTimer.onFinish();
                sendCount = 0;
            } else {
                message = this.getResources().getString(R.string.forget_password_user_vericode_error) + obj;
                countDownTimer.cancel();
                countDownTimer.onFinish();
                sendCount = 0;
            }

            showPopup(message);

        } else if (requestCode == R.string.password_reset) {// 重设密码
            DialogUtils.dismissLoadingDialog();
            Logger.info(TAG, "password_reset_state = " + state);

            if (state == 0) {// 重设成功
                // On success the user is sent to the login screen and this one is closed.
                Intent intent = new Intent(this, LoginActivity.class);
                this.startActivity(intent);
                this.finish();

            } else {
                String message = "";
                if (state >= 1001) {
                    message = ResponseMessages.getErrorMessage(state, null);
                } else {
                    message = getResources().getString(R.string.update_password_fail) + obj;
                }
                showPopup(message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:// 获取验证码
                // Checked before anything else: after three sends within five minutes of the
                // first, a fourth tap only shows this toast.
                if (sendCount >= 3) {
                    DialogUtils.showToast(this,
                            getString(R.string.register_user_more_than_three_vericode_in_five_minite));
                    return;
                }

                account = accountInput.getText().toString();
                // Only the account is entered at this step; the password argument is a fixed
                // literal.
                if (InputValidator.validateAccountAndPassword(this, account, "666666")) {
                    countDownTimer.start();
                    sendCount++;
                    Logger.info(TAG, "count = " + sendCount);
                    // The reset is scheduled only on the first send of a window: 5 * 60 * 1000 =
                    // 300000 ms later the count returns to 0. The Handler is created on the UI
                    // thread, so the runnable runs there.
                    if (sendCount == 1) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                sendCount = 0;
                                Logger.info(TAG, "now count = " + sendCount);
                            }
                        }, 5 * 60 * 1000);
                    }
                    request.resetPasswordCode(account);
                }
                break;
            case R.id.btn_finish:// 验证完成
                resetPassword();
                break;

            default:
                break;
        }
    }

}
