/*
 * Signs the user in, then sets up instant messaging before moving to the next screen. On creation
 * it finishes every other tracked activity and prefills any saved account and password. A valid
 * login goes to LoginController. Its onResult derives IM credentials, loads the IM friends list,
 * merges it with stored friends and opens an IM session. Whether the friends load succeeds or
 * fails, message 10000 is posted to the handler. The handler re-enables the UI, opens
 * UpdateUserInfoActivity when profile fields are missing or MainActivity otherwise, and then
 * finishes.
 */
package com.draralor.vitaphone.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.activity.archives.UpdateUserInfoActivity;
import com.draralor.vitaphone.base.BaseControlActivity;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.measure.DoctorFriendsManager;
import com.draralor.vitaphone.measure.LoginController;
import com.draralor.vitaphone.message.SessionManager;
import com.draralor.vitaphone.message.listener.MessageEventListener;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.ErrorMessages2;
import com.draralor.vitaphone.util.InputValidator;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.support.Logger;
import com.bravitec.app.support.Md5Utils;
import com.lordavik.im.chat.IMManager;
import com.lordavik.im.chat.contact.FriendsCallback;
import com.lordavik.im.chat.session.SessionCallback;

import java.util.List;

public class LoginActivity extends BaseControlActivity
        implements Handler.Callback, View.OnClickListener, MessageEventListener, LoginController.LoginListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView forgetPasswordText;
    private Button loginButton;
    private Button registerButton;

    /**
     * Filled only on a login tap; onResult reads password to derive the IM password.
     */
    private String account;
    private String password;

    private ImageView avatarView;

    /**
     * Created in onCreate with this activity as callback, so messages sent from IM callbacks are
     * handled in handleMessage on the creating thread.
     */
    private Handler handler;
    private LoginController loginController;
    private VitaPhoneApplication application;
    private long loginStartTime;

    private void onSavedAccount(String id) {

    }

    /**
     * Shows the loading dialog and disables the login button. Both are undone in the failure
     * branch of onResult or when message 10000 is handled.
     */
    private void startLogin() {
        DialogUtils.showLoadingDialog(this, getString(R.string.public_wait), false);
        loginButton.setEnabled(false);
        loginStartTime = System.currentTimeMillis();
        loginController.login(account, password);
    }

    /**
     * State 0 is success; any other state becomes a toast built by ErrorMessages2 from state and
     * error.
     */
    @Override
    public void onResult(int state, Object error, int requestCode) {
        Logger.info(TAG, "state = " + state + "data fr= " + error);
        if (state == 0) {
            // 登录成功之后就直接登录im服务器
            final String imAccount = getString(R.string.huanxin)+application.getUserInfo().getAid();
            final String imPassword = Md5Utils.md5(password).toLowerCase();
            UserUtils.setImAccount(imAccount);
            UserUtils.setImPassword(imPassword);

            // Navigation waits for this callback: both onFriendsLoaded and onError send message
            // 10000.
            IMManager.getInstance().loadFriends(new FriendsCallback() {
                @Override
                public void onFriendsLoaded(List<FriendsInfoBean> friendsList) {
                    Logger.info(TAG, "获取朋友列表成功：" + friendsList.toString());

                    UserUtils.setFriendsRefreshNeeded(false);

                    // Friends stored locally for this aid are compared with the freshly loaded
                    // list by getDiffrent.
                    List<FriendsInfoBean> oldFriends = FriendsInfoBean.findAllFriend(application.getUserInfo().getAid());
                    FriendsInfoBean.getDiffrent(oldFriends, friendsList);

                    // The listener is set after requestFriendsByUser is called; its results are
                    // saved with addALL.
                    DoctorFriendsManager manager = new DoctorFriendsManager();
                    manager.requestFriendsByUser();
                    manager.setFriendsListCallback(new DoctorFriendsManager.FriendsListCallback() {
                        @Override
                        public void onFriendsLoaded(List<FriendsInfoBean> friendsList) {
                            FriendsInfoBean.addALL(friendsList);
                        }
                    });
                    // Sent before the session is created, so leaving this screen does not wait for
                    // the IM session.
                    handler.sendEmptyMessage(10000);

                    // 添加会话
                    IMManager.getInstance().createSession(imAccount, imPassword, new SessionCallback() {
                        // A successful session marks IM as logged in and registers the data
                        // listener; a failed one clears the flag on the UI thread.
                        @Override
                        public void onSuccess() {
                            UserUtils.setImLoggedIn(true);
                            IMManager.getInstance().registerDataListener();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    UserUtils.setImLoggedIn(false);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // A failed friends load leaves IM logged out and flags the friends list for
                    // refresh, but still proceeds to the next screen.
                    UserUtils.setImLoggedIn(false);
                    UserUtils.setFriendsRefreshNeeded(true);

                    handler.sendEmptyMessage(10000);
                }
            });

        } else {
            // Failure restores the button and dismisses the dialog so the user can try again.
            loginButton.setEnabled(true);
            DialogUtils.dismissLoadingDialog();
            DialogUtils.showToast(this, ErrorMessages2.getErrorMessage(state, error));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10000:
                loginButton.setEnabled(true);
                DialogUtils.dismissLoadingDialog();

                SessionManager.getInstance().addAccount();

                // The profile counts as incomplete when surname or first name is empty, weight or
                // height is "0", or bloodtype is "4". Such users go to UpdateUserInfoActivity with
                // FLAG "COM".
                if (TextUtils.isEmpty(application.getUserInfo().getSurname()) || TextUtils
                        .isEmpty(application.getUserInfo().getFirstname())
                        || application.getUserInfo().getWeight().equals("0")
                        || application.getUserInfo().getHeight().equals("0")
                        || application.getUserInfo().getBloodtype().equals("4")) {

                    Intent intent = new Intent(this, UpdateUserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("FLAG", "COM");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // 资料已完善
                    startActivity(new Intent(this, MainActivity.class));
                }

                // Finishes in both cases, so back from the next screen does not return here.
                this.finish();

                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_login:
                account = accountEdit.getText().toString();
                password = passwordEdit.getText().toString();

                // The validator gates startLogin; nothing is sent when it fails.
                if (InputValidator.validateAccountAndPassword(this, account, password)) {
                    // 显示进度对话框
                    startLogin();
                }
                break;
            case R.id.btn_forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.btn_register:
                startActivity(new Intent(this, RegisterUserActivity.class));
                break;
            case R.id.btn_login_by_message:
                startActivity(new Intent(this, LoginByMessageActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        application = (VitaPhoneApplication) this.getApplication();
        List<Activity> activityStack = application.getActivities();
        // Finishes every other activity the application tracks, leaving login screens only.
        for (Activity activity : activityStack) {
            if (!(activity instanceof LoginActivity)) {
                activity.finish();
            }
        }

        handler = new Handler(this);

        avatarView = (ImageView) this.findViewById(R.id.iv_user_image);
        accountEdit = (EditText) this.findViewById(R.id.et_account);
        passwordEdit = (EditText) this.findViewById(R.id.et_password);
        forgetPasswordText = (TextView) this.findViewById(R.id.btn_forget_password);
        forgetPasswordText.setOnClickListener(this);
        findViewById(R.id.btn_login_by_message).setOnClickListener(this);

        loginButton = (Button) this.findViewById(R.id.btn_login);
        registerButton = (Button) this.findViewById(R.id.btn_register);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // This local shadows the field, so the field account stays unset until a login tap. A
        // saved password is filled in with the caret at its end.
        String account = UserUtils.getSavedAccount();
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
            passwordEdit.requestFocus();

            String savedPassword = UserUtils.getSavedPassword();
            if (!TextUtils.isEmpty(savedPassword)) {
                passwordEdit.setText(savedPassword);
                passwordEdit.setSelection(passwordEdit.getText().length());
            }

        }

        // Reports login outcomes to onResult through this activity.
        loginController = new LoginController(this, this);
        if (!TextUtils.isEmpty(account)) {
            onSavedAccount(account);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back is consumed: it only dismisses the loading dialog and returns true, so back never
        // closes this activity. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击back取消进度对话框
            DialogUtils.dismissLoadingDialog();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
