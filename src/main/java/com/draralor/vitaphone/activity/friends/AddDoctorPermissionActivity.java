/*
 * Shows a dimmed, dialog-style screen with a doctor's avatar, name and phone, taken from the
 * serialized DoctorAttrBean extra, and lets the user submit a doctor change for the team given in
 * the TEAM extra. Submit first sends changeDoctor through UploadRequest. Only when that succeeds
 * does it add the doctor as an IM friend, using a chat id made of a string-resource prefix plus
 * the doctor's aid. The activity also registers as the DoctorFriendsManager invite callback and as
 * a FriendListManager listener. An accepted invite caches a service record and starts a 20-second
 * timer; the next friend-list result cancels that timer and opens the inquiry screen. Both
 * registrations and the timer are released in onDestroy.
 */
package com.draralor.vitaphone.activity.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.bean.FriendInfobean;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseControlActivity;
import com.draralor.vitaphone.bean.DoctorAttrBean;
import com.draralor.vitaphone.bean.DoctorServerBean;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.measure.DoctorFriendsManager;
import com.draralor.vitaphone.measure.DoctorServerCache;
import com.draralor.vitaphone.measure.FriendListManager;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.util.DevicePrefs;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.support.Logger;
import com.lordavik.im.chat.IMManager;
import com.lordavik.im.chat.contact.FriendOperationCallback;

/**
 * @Description: 添加医生授权画面
 */
public class AddDoctorPermissionActivity extends BaseControlActivity implements View.OnClickListener, DoctorFriendsManager.InviteCallback, FriendListManager.FriendListListener {

    private static final String TAG = AddDoctorPermissionActivity.class.getSimpleName();
    private DoctorFriendsManager friendManager;

    private TextView userNameView;
    private TextView userPhoneView;
    private Button submitButton;
    private Button cancelButton;
    private ImageView userIcon;

    private Window window;
    private int screenWidth;
    private int screenHeight;
    private VitaPhoneApplication app;
    /**
     * Set by startTimeout, and set back to null when it fires, when onFriendListResult cancels it,
     * or in onDestroy; null means no wait is pending.
     */
    private CountDownTimer timeoutTimer;

    /**
     * Team id from the TEAM extra, 0 when the extra is absent; it is sent with changeDoctor and
     * passed as text to the IM friend request.
     */
    private long teamId;

    private void startTimeout(long timeout) {
        // The tick interval equals the whole duration, so the timer acts as a single delay; onTick
        // does nothing and only onFinish matters.
        timeoutTimer = new CountDownTimer(timeout, timeout) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // 链接超时
                timeoutTimer = null;
                // Gives up waiting for the friend-list result: the loading dialog left open by
                // onInviteResult is closed, a network toast is shown and the screen closes.
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(AddDoctorPermissionActivity.this, getString(R.string.network_not_good_wait));
                finish();
            }
        };
        timeoutTimer.start();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        app = (VitaPhoneApplication) getApplication();
        // Every handler below reads the doctor's account, aid, pid, name or phone from this bean.
        bean = (DoctorAttrBean) getIntent().getSerializableExtra("DoctorAttrBean");
        teamId = getIntent().getLongExtra("TEAM", 0);
        friendManager = new DoctorFriendsManager();
        // Registering here and clearing in onDestroy ties both callbacks to this activity's
        // lifetime.
        friendManager.setInviteCallback(this);
        FriendListManager.getInstance().addListener(this);
    }

    /**
     * 配置窗口
     */
    private void setupWindow() {
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Plain assignment makes dim-behind the only flag on these attributes, with half-strength
        // dimming.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        screenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        // Dialog size is a fraction of the display; for example, a 1080x1920 display gives 1026
        // wide by 1056 high.
        int width = (int) (screenWidth * 0.95f);
        int height = (int) (screenHeight * 0.55f);
        window.setLayout(width, height);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        userIcon = (ImageView) findViewById(R.id.iv_user_icon);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        userPhoneView = (TextView) findViewById(R.id.tv_user_phone);
        submitButton = (Button) findViewById(R.id.btn_submit);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 填充用户信息
     */
    private void fillUserInfo() {
        if (null != bean) {
            // The avatar URL is the download_photo resource formatted with the doctor's pid. The
            // head-icon drawable is set on the shared loader as the loading, error and empty
            // placeholder before the image is displayed.
            String url2 = getResources().getString(R.string.download_photo, "" + bean.getPid());
            ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().displayImage(userIcon,url2);
        }
        // Surname then first name, each dropped when it is empty or equals the text "null";
        // surname "Li" with first name "null" shows just "Li".
        String userName = ((TextUtils.isEmpty(bean.getSurname()) || "null".equals(bean.getSurname())) ? "" : bean.getSurname())
                          + ((TextUtils.isEmpty(bean.getFirstname()) || "null".equals(bean.getFirstname())) ? "" : bean.getFirstname());
        String userPhone = bean.getPhone();
        userNameView.setText(userName);
        userPhoneView.setText(userPhone);
    }

    DoctorAttrBean bean;

    @Override
    public void onInviteResult(int state, Object data) {
        Logger.info(TAG, "state = " + state + " /data = " + data);
        // State 0 records a running service for this doctor, with start time now, a total of 1 and
        // none left. It then waits up to 20 seconds for onFriendListResult to take over, and the
        // loading dialog stays up meanwhile.
        if (state == 0) {// 有效
            DoctorServerBean serverBean = new DoctorServerBean();
            serverBean.setDoctorAccount(bean.getAccount());
            serverBean.setServerIng(true);
            long nowTime = System.currentTimeMillis();
            serverBean.setServerStartTime(nowTime);
            serverBean.setServerSurplusCount(0);
            serverBean.setServerTotalCount(1);
            DoctorServerCache.getInstance().putDoctorServer(serverBean);
            startTimeout(20000L);
        } else if(state==503){
            DialogUtils.dismissLoadingDialog();
            FriendInfobean infobean = FriendListManager.getInstance().getFriendByName(bean.getAccount());
            if (infobean != null) {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("data", FriendsInfoBean.findBeanByAid(infobean.getAID() + "", UserUtils.getAid() + ""));
                startActivity(intent);
                finish();

            } else {
                DialogUtils.showToast(this, getString(R.string.failed_to_obtain_user_list));
            }
        }
            else {
                // Any other state treats data as the error text appended to the failure toast.
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(this, "申请服务失败：" + (String) data);
            }
    }

    @Override
    public void onFriendListResult(int state, String account) {
        Logger.info(TAG, "go here onFriendsListLoadComplete + state = " + state + "inviteBean.getAccount() = " + bean.getAccount());
        // Any friend-list result ends the wait: the dialog closes and a pending timeout is
        // cancelled, so its onFinish cannot close the screen afterwards.
        DialogUtils.dismissLoadingDialog();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (state == 0) {
            // 减60
            int minutes = DevicePrefs.getMinutes(app.getUserInfo().getAccount());
            DevicePrefs.setMinutes(app.getUserInfo().getAccount(), minutes - 60);
            FriendInfobean infobean = FriendListManager.getInstance().getFriendByName(bean.getAccount());
            if (infobean != null) {
                // Opens the inquiry form with the doctor's FriendsInfoBean and
                // isReStartChatActivity set, then closes this screen. If the doctor is not yet in
                // the friend list, the connection is reported as failed instead.
                Intent intent = new Intent(this, PatientInputInquiryInfoActivity.class);
                intent.putExtra("data", FriendsInfoBean.findBeanByAid(infobean.getAID() + "", UserUtils.getAid() + ""));
                intent.putExtra("isReStartChatActivity", true);
                startActivity(intent);
                finish();
            } else {
                DialogUtils.showToast(this, getString(R.string.connected_fail));
            }
        } else {
            DialogUtils.showToast(this, getString(R.string.connected_fail));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The loading dialog is shown with false as its last argument and is dismissed
                // only in the response paths below.
                DialogUtils.showLoadingDialog(AddDoctorPermissionActivity.this, getString(R.string.public_wait), false);
                // The chat id is the huanxin string resource followed by the doctor's aid; it is
                // computed before the request so the callback can use it.
                final String chatId = getString(R.string.huanxin) + bean.getAid();

                UploadRequest request = new UploadRequest(new ResponseCallback() {

                    @Override
                    public void onResponse(int state, Object data, int requestId, int requestType) {
                        // The IM friend request is sent only when the server accepts the doctor
                        // change, with the team id as its second argument. Success closes the
                        // screen, while an IM error leaves it open so the user can submit again.
                        if (state == 0) {
                            // 添加远程环信好友
                            IMManager.getInstance().addFriend(chatId, String.valueOf(teamId), new FriendOperationCallback() {
                                @Override
                                public void onSuccess() {
                                    DialogUtils.dismissLoadingDialog();
                                    DialogUtils.showToast(AddDoctorPermissionActivity.this, getString(R.string.added_successfully_waiting_for_confirmation));
                                    finish();
                                }
                                @Override
                                public void onError(int code, String message) {
                                    DialogUtils.dismissLoadingDialog();
                                    DialogUtils.showToast(AddDoctorPermissionActivity.this, getString(R.string.failed_to_add_please_add_again));
                                }
                            });
                        } else {
                            DialogUtils.dismissLoadingDialog();
                            DialogUtils.showToast(AddDoctorPermissionActivity.this, getString(R.string.add_device_fail));
                        }
                    }
                });
                // Sends the change with 1 as the first argument, then the user's pid, the doctor's
                // aid and the team id; the answer arrives in the callback above.
                request.changeDoctor(1, String.valueOf(UserUtils.getPid()), String.valueOf(bean.getAid()), teamId);
                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_doctor_premission);
        initData();
        setupWindow();
        initViews();
        fillUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the callbacks and cancelling the timer stops late results from showing toasts,
        // starting activities or finishing a destroyed screen.
        friendManager.setInviteCallback(null);
        FriendListManager.getInstance().removeListener(this);
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }
}
