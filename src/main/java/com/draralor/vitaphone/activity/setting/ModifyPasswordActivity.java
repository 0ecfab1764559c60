/*
 * Changes the signed-in user's password on the server and updates the locally saved copies on
 * success. A tap on the confirm button runs validateInputs, which copies the three fields into the
 * string fields. If they pass, a loading dialog is shown, and a handler message delivered two
 * seconds later sends updatePassword. onResponse then dismisses the dialog and either saves the
 * new password and closes the screen or shows an error toast. The values sent are those captured
 * at validation time, not values re-read from the inputs.
 */
package com.draralor.vitaphone.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.support.Logger;
import com.bravitec.app.support.Md5Utils;

@SuppressLint("ResourceAsColor")
public class ModifyPasswordActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener,
                                                         ResponseCallback {
    private static final String TAG = ModifyPasswordActivity.class.getSimpleName();

    private UploadRequest passwordUpdater;
    private Handler handler;
    /**
     * Account id read once in onCreate from the application's current user info and sent with
     * every update request.
     */
    private long userId;

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button confirmButton;

    /**
     * Snapshots of the three inputs taken by validateInputs. handleMessage and onResponse use
     * these, so edits made while the request is pending are not sent.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    private void initData() {
        passwordUpdater = new UploadRequest(this);
        handler = new Handler(this);
        userId = ((VitaPhoneApplication) getApplication()).getUserInfo().getAid();
    }

    private void initTitleBar() {
        setTitleText(getString(R.string.setting_password_update));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        // Sets a new listener on the base class's left button so the soft keyboard is hidden
        // before the screen closes.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
    }

    private void initViews() {
        oldPasswordInput = (EditText) findViewById(R.id.update_password_password_old_input);
        newPasswordInput = (EditText) findViewById(R.id.update_password_password_new_input);
        confirmPasswordInput = (EditText) findViewById(R.id.update_password_password_confirm_input);
        confirmButton = (Button) findViewById(R.id.update_password_button_confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Asks the input method to hide for each of the three fields, and skips this entirely when no
     * input method is active.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(oldPasswordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(newPasswordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(confirmPasswordInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown as a toast: old password
     * present and 6 to 20 characters, new password present and 6 to 20 characters, new different
     * from old, confirmation present and equal to new. For example, old "12345" stops at the
     * six-character check. Old and new both "abc123" pass the length checks and stop at the
     * same-as-old check.
     */
    private boolean validateInputs() {
        boolean pass = false;
        oldPassword = oldPasswordInput.getText().toString();
        newPassword = newPasswordInput.getText().toString();
        confirmPassword = confirmPasswordInput.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            DialogUtils.showToast(this, getString(R.string.update_password_validate_password_old));
        } else if (oldPassword.length() < 6) {
            DialogUtils.showToast(this, getString(R.string.update_password_validate_password_old6));
        } else if (oldPassword.length() > 20) {
            DialogUtils.showToast(this, getString(R.string.update_password_validate_password_old20));
        } else if (TextUtils.isEmpty(newPassword)) {
            DialogUtils.showToast(this, getString(R.string.update_password_validate_password_new));
        } else if (newPassword.length() < 6) {
            DialogUtils.showToast(this, getString(R.string.update_password_validate_password_new6));
        } else if (newPassword.length() > 20) {
            DialogUtils.showToast(this, getString(R.string.update_password_validate_password_new20));
        } else if (TextUtils.equals(newPassword, oldPassword)) {
            DialogUtils.showToast(this, getString(R.string.update_password_old_password_new_consistent));
        } else if (TextUtils.isEmpty(confirmPassword)) {
            DialogUtils.showToast(this, getString(R.string.update_password_validate_password_confirm));
        } else if (!TextUtils.equals(newPassword, confirmPassword)) {
            DialogUtils.showToast(this, getString(R.string.update_password_confim_password_inconsistent));

        } else {
            pass = true;
        }
        return pass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initTitleBar();
        setContentView(R.layout.activity_modify_password);
        initViews();
    }

    /**
     * Responses are matched by request id R.string.update_password. Other ids are ignored and do
     * not dismiss the loading dialog.
     */
    @Override
    public void onResponse(int state, Object body, int reqID, int userData) {
        Logger.info(TAG, "state:" + state);
        if (reqID == R.string.update_password) {
            DialogUtils.dismissLoadingDialog();
            if (state == 0) {
                DialogUtils.showToast(this, getString(R.string.update_password_success));
                // Local saving is wrapped so that a failure while storing or hashing is only
                // printed, and the screen still closes after the success toast. The MD5 copy is
                // stored lower-cased.
                try {
                    VitaPhoneApplication.getInstance().getUserInfo().setPassword(confirmPassword);
                    UserUtils.savePassword(confirmPassword);
                    UserUtils.saveMd5Password(Md5Utils.md5(confirmPassword).toLowerCase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else if (state == 102) {
                DialogUtils.showToast(this, getString(R.string.update_password_password_old_error));
            } else {
                DialogUtils.showToast(this, (String) body);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                passwordUpdater.updatePassword(userId, oldPassword, newPassword);
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_password_button_confirm:
                if (validateInputs()) {
                    DialogUtils.showLoadingDialog(this, getString(R.string.update_password_wait), true);
                    // The request is not sent here. Message 1000 is posted with a 2000 ms delay,
                    // and handleMessage makes the call with the values validateInputs just stored.
                    handler.sendEmptyMessageDelayed(1000, 2000);
                }
                break;

            default:
                break;
        }
    }

}
