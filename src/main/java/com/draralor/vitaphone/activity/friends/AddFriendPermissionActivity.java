/*
 * Dialog-style screen where the user sets report access and the relationship before adding a
 * contact: either an existing user from an InviteFriendBean extra, or a new friend from a
 * NewFriendBean extra. onCreate loads the beans and registers callbacks, then binds views, then
 * fillInviteInfo presets the radio groups. The radio change handler writes role, invite type,
 * relation and report access into the shared inviteBean. Submit requires a relation and sends one
 * of three requests. Manager callbacks dismiss the loading dialog and then close the screen, open
 * a chat or inquiry screen, or show a toast; onDestroy detaches the listeners and stops the
 * timeout.
 */
package com.draralor.vitaphone.activity.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.bean.FriendInfobean;
import com.draralor.vitaphone.base.BaseControlActivity;
import com.draralor.vitaphone.bean.DoctorServerBean;
import com.draralor.vitaphone.bean.InviteFriendBean;
import com.draralor.vitaphone.bean.NewFriendBean;
import com.draralor.vitaphone.measure.DoctorFriendsManager;
import com.draralor.vitaphone.measure.DoctorFriendsManager.InviteCallback;
import com.draralor.vitaphone.measure.DoctorServerCache;
import com.draralor.vitaphone.measure.FriendListManager;
import com.draralor.vitaphone.measure.FriendListManager.FriendListListener;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.measure.InviteFriendManager;
import com.draralor.vitaphone.measure.InviteFriendManager.OldUsersInviteListener;
import com.draralor.vitaphone.measure.InviteFriendManager.ReceiveInviteListener;
import com.draralor.vitaphone.util.DevicePrefs;
import com.draralor.vitaphone.util.DialogUtils;
import com.bravitec.app.support.Logger;

/**
 * 添加关注 授权页面
 */
public class AddFriendPermissionActivity extends BaseControlActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, InviteCallback, FriendListListener,
        OldUsersInviteListener, ReceiveInviteListener {

    private static final String TAG = AddFriendPermissionActivity.class.getSimpleName();

    private ImageView ivUserIcon;
    private TextView tvUserName;
    private TextView tvUserSubcontext;
    private RadioGroup rgReadReport;
    private RadioGroup rgUsRelation;
    private View llCallContext;
    private TextView tvMyCallContext;
    private RadioButton rbUsRelationRelative, rbUsRelationFriend, rbUsRelationDoctor;

    /**
     * Set from the "newFriendBean" extra. When it is present and no InviteFriendBean came in, the
     * screen runs in new-friend mode.
     */
    private NewFriendBean newFriendBean;
    /**
     * Shared invite state. It is filled from the intent, or created by fillInviteInfo in
     * new-friend mode, or created lazily by the friend radio or the relation result. Each radio
     * choice then changes it, and submit reads it.
     */
    private InviteFriendBean inviteBean;

    private Button btnSubmit;

    // 代表是新的朋友
    private boolean fromNewFriend = false;

    private InviteFriendManager serverPresenter;

    private DoctorFriendsManager friendPresenter;

    /**
     * Non-null only while a doctor service request waits for the friend list. onFinish,
     * onFriendListResult and onDestroy each set it back to null, so a later cancel is skipped.
     */
    private CountDownTimer timer;
    
    private VitaPhoneApplication app;

    /**
     * Total and tick interval are both the timeout, so onTick does no work and only onFinish
     * matters. After 20 seconds with no friend list result, it drops the loading dialog, shows a
     * network toast and closes.
     */
    private void startTimeout(long time) {

        timer = new CountDownTimer(time, time) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                timer = null;
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(AddFriendPermissionActivity.this, getString(R.string.network_not_good_wait));
                finish();
            }
        }.start();
    }

    /**
     * 初始化窗口
     */
    private void initWindow() {
        // Kept for onFriendListResult, which needs the signed-in account to adjust that account's
        // stored minutes.
        app = (VitaPhoneApplication) getApplication();
        WindowManager.LayoutParams params;
        Window window = getWindow();
        params = window.getAttributes();
        // The dialog is 90% of the display wide and 80% high, over a background dimmed to 0.6. On
        // a 1080x1920 display that is 972x1536 pixels.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;
        window.setLayout(
                (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),
                (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.8));

        // Runs before initViews and fillInviteInfo in onCreate, because fillInviteInfo reads both
        // beans and the radio callbacks write into inviteBean.
        inviteBean = (InviteFriendBean) getIntent().getSerializableExtra("InviteFriendBean");
        serverPresenter = new InviteFriendManager();
        serverPresenter.setOldUsersListener(this);

        friendPresenter = new DoctorFriendsManager();
        friendPresenter.setInviteCallback(this);

        // Registered on a shared instance; onDestroy removes it again.
        FriendListManager.getInstance().addListener(this);

        newFriendBean = (NewFriendBean) getIntent().getSerializableExtra("newFriendBean");
        serverPresenter.setReceiveListener(this);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        ivUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserSubcontext = (TextView) findViewById(R.id.tv_user_subcontext);

        rgReadReport = (RadioGroup) findViewById(R.id.rg_read_report);
        rgReadReport.setOnCheckedChangeListener(this);
        rgUsRelation = (RadioGroup) findViewById(R.id.rg_us_relation);
        rgUsRelation.setOnCheckedChangeListener(this);

        llCallContext = findViewById(R.id.ll_call_context);
        llCallContext.setOnClickListener(this);
        tvMyCallContext = (TextView) findViewById(R.id.tv_my_call_context);

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        rbUsRelationRelative = (RadioButton) findViewById(R.id.rb_us_relation_relative);
        rbUsRelationFriend = (RadioButton) findViewById(R.id.rb_us_relation_friend);
        rbUsRelationDoctor = (RadioButton) findViewById(R.id.rb_us_relation_doctor);
    }

    /**
     * Returns true only when inviteBean exists and has a non-empty relation. A missing bean and an
     * empty relation show the same prompt. The relative choice clears the relation, so submit is
     * then blocked until the relation screen returns one.
     */
    private boolean checkRelationInput() {
        boolean flag = false;
        if (null != inviteBean) {
            if (!TextUtils.isEmpty(inviteBean.getRelation())) {
                flag = true;
            } else {
                DialogUtils.showToast(AddFriendPermissionActivity.this, getString(R.string.add_friend_input_relation));
            }
        } else {
            DialogUtils.showToast(AddFriendPermissionActivity.this, getString(R.string.add_friend_input_relation));
        }

        return flag;
    }

    /**
     * 回调
     */
    @Override
    public void onInviteResult(int state, Object data) {
        Logger.info(TAG, "state = " + state + " /data = " + data);
        if (state == 0) {
            // On success of the doctor service request, it records an ongoing service for this
            // account in DoctorServerCache, with total count 1, remaining count 0 and the current
            // time as start. It then waits up to 20 seconds for onFriendListResult to finish the
            // flow.
            DoctorServerBean doctorServerBean = new DoctorServerBean();
            doctorServerBean.setDoctorAccount(inviteBean.getAccount());
            doctorServerBean.setServerIng(true);
            doctorServerBean.setServerStartTime(System.currentTimeMillis());
            doctorServerBean.setServerSurplusCount(0);
            doctorServerBean.setServerTotalCount(1);
            DoctorServerCache.getInstance().putDoctorServer(doctorServerBean);
            // 20秒倒计时
            startTimeout(20 * 1000);
        } else if (state == 503) {
            // On 503 the account is looked up in the cached friend list. If found, the chat screen
            // opens for it; otherwise a toast reports that the list could not be read, and the
            // screen stays open.
            DialogUtils.dismissLoadingDialog();
            FriendInfobean bean = FriendListManager.getInstance().getFriendByName(inviteBean.getAccount());
            if (null != bean) {
                Intent intent = new Intent(AddFriendPermissionActivity.this, ChatActivity.class);
                intent.putExtra("data", bean);
                startActivity(intent);
                finish();
            } else {
                DialogUtils.showToast(AddFriendPermissionActivity.this, getString(R.string.failed_to_obtain_user_list));
            }
        } else {
            // Any other state shows the failure text with data appended, so data is cast to String
            // here.
            DialogUtils.dismissLoadingDialog();
            DialogUtils.showToast(AddFriendPermissionActivity.this, "申请服务失败：" + (String) data);
        }
    }

    @Override
    public void onFriendListResult(int state, String msg) {
        // Whatever the state, the loading dialog goes away and any pending timeout is cancelled,
        // so the timeout cannot close the screen afterwards.
        Logger.info(TAG, "go here onFriendsListLoadComplete + state = " + state + "inviteBean.getAccount() = " + inviteBean.getAccount());
        DialogUtils.dismissLoadingDialog();
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (state == 0) {
            // Deducts 60 from the signed-in account's stored minutes with no lower bound. For
            // example, 150 becomes 90 and 40 becomes -20.
            int reportCount = DevicePrefs.getMinutes(app.getUserInfo().getAccount());
            DevicePrefs.setMinutes(app.getUserInfo().getAccount(),
                    reportCount - 60);
            // Opens the inquiry screen for the invited account with isReStartChatActivity set, and
            // closes this one. If the account is not in the list, only a connection-failure toast
            // appears.
            FriendInfobean bean = FriendListManager.getInstance().getFriendByName(inviteBean.getAccount());
            if (null != bean) {
                Intent intent = new Intent(AddFriendPermissionActivity.this,
                        PatientInputInquiryInfoActivity.class);
                intent.putExtra("data", bean);
                intent.putExtra("isReStartChatActivity", true);
                startActivity(intent);
                finish();
            } else {
                DialogUtils.showToast(AddFriendPermissionActivity.this, getString(R.string.connected_fail));
            }
        } else {
            DialogUtils.showToast(AddFriendPermissionActivity.this, getString(R.string.connected_fail));
        }
    }

    @Override
    public void onOldUsersInviteResult(int state, String data) {
        // Success shows a toast and closes. Failure appends data to the failure message and keeps
        // the screen open for another try.
        DialogUtils.dismissLoadingDialog();
        if (state != 0) {
            DialogUtils.showToast(AddFriendPermissionActivity.this, getString(R.string.add_device_fail) + data);
        } else {
            DialogUtils.showToast(AddFriendPermissionActivity.this, getString(R.string.add_device_success));
            finish();
        }
    }

    // 确认邀请的结果回调
    @Override
    public void onReceiveInviteResult(int state, String data) {
        // On failure, data itself is the toast text; on success the screen just closes.
        DialogUtils.dismissLoadingDialog();
        Logger.info(TAG, "state = " + state);
        if (state == 0) {
            finish();
        } else {
            DialogUtils.showToast(AddFriendPermissionActivity.this, data);
        }
    }

    /**
     * 填充初始数据 1.老用户 2.新用户
     */
    public void fillInviteInfo() {
        Logger.info(TAG, "inviteBean = " + inviteBean + "newFriendBean" + newFriendBean);
        // An existing-user invite takes priority. When both extras are present, newFriendBean is
        // ignored and fromNewFriend stays false.
        if (null != inviteBean) {
            tvUserName.setText(inviteBean.getName());
            tvUserSubcontext.setText(inviteBean.getPhone());

            // The avatar address is built from a string resource filled with the account. The head
            // icon is shown while loading, on error and when empty.
            String uri = getResources().getString(R.string.download_photo, inviteBean.getAccount());

            ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().displayImage(ivUserIcon, uri);

            Logger.info(TAG, "inviteBean.getInviteType() = " + inviteBean.getInviteType());

            // check() fires onCheckedChanged, so these calls also write role, invite type and
            // relation into inviteBean. setClickable(false) keeps the preset option but stops taps
            // on the others. A doctor invite locks report access on and the relation to doctor;
            // any other invite locks out only the doctor option.
            if (inviteBean.getInviteType() == InviteFriendBean.INVITE_PYTE_DOCTOR) {
                rgReadReport.check(R.id.rb_read_report_yes);
                rgUsRelation.check(R.id.rb_us_relation_doctor);
                RadioButton rb = (RadioButton) findViewById(R.id.rb_read_report_no);
                rb.setClickable(false);
                rbUsRelationRelative.setClickable(false);
                rbUsRelationFriend.setClickable(false);
            } else {
                rgReadReport.check(R.id.rb_read_report_yes);
                rgUsRelation.check(R.id.rb_us_relation_friend);
                rbUsRelationDoctor.setClickable(false);
            }
        } else if (null != newFriendBean) {
            // The name is the surname followed by the first name, with no space, and the phone
            // line is blank.
            tvUserName.setText(newFriendBean.getSurname() + newFriendBean.getFirstname());
            tvUserSubcontext.setText("");

            String uri = getResources().getString(R.string.download_photo, newFriendBean.getAccount());
            ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().displayImage(ivUserIcon, uri);

            fromNewFriend = true;
            // Created before the radios are checked so that onCheckedChanged has a bean to fill.
            // It holds no account or pid, because submit in this mode uses newFriendBean's icode
            // instead.
            inviteBean = new InviteFriendBean();

            // An exact match on the literal relation text selects friend and locks the other two
            // options. Any other value, including null, selects relative and locks friend and
            // doctor, leaving the relation to be entered.
            if (TextUtils.equals("朋友", newFriendBean.getRelation())) {
                rgReadReport.check(R.id.rb_read_report_yes);
                rgUsRelation.check(R.id.rb_us_relation_friend);
                rbUsRelationRelative.setClickable(false);
                rbUsRelationDoctor.setClickable(false);
            } else {
                rgReadReport.check(R.id.rb_read_report_yes);
                rgUsRelation.check(R.id.rb_us_relation_relative);
                rbUsRelationDoctor.setClickable(false);
                rbUsRelationFriend.setClickable(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 comes from the relation row. The returned "result" extra becomes
        // inviteBean's relation and is shown in the row; a cancelled screen leaves the relation
        // unchanged.
        switch (requestCode) {
            case 1000:// 输入关系
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String result = bundle.getString("result");
                        // The bean can still be null here when no intent bean exists and neither
                        // the friend choice nor new-friend mode has created one.
                        if (null == inviteBean) {
                            inviteBean = new InviteFriendBean();
                        }
                        inviteBean.setRelation(result);
                        tvMyCallContext.setText(inviteBean.getRelation());
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups share this handler. Their ids differ, so one switch covers both report
        // access and relationship.
        switch (checkedId) {
            case R.id.rb_read_report_yes:
                if (null != inviteBean) {
                    inviteBean.setLookReport(true);
                }
                break;
            case R.id.rb_read_report_no:
                if (null != inviteBean) {
                    inviteBean.setLookReport(false);
                }
                break;
            case R.id.rb_us_relation_relative:
                if (null != inviteBean) {
                    // Relative sets role 8 and type 3 and clears the relation. The relation
                    // comes from the input screen through request 1000.
                    inviteBean.setRoleid(InviteFriendBean.INVITE_ROLEID_RELATIVE);
                    inviteBean.setInviteType(InviteFriendBean.INVITE_PYTE_QNRF);
                    inviteBean.setRelation(null);
                }
                // Only the relative choice shows the relation row. Friend and doctor use fixed
                // relation strings and hide it.
                llCallContext.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_us_relation_friend:
                if (null != inviteBean) {
                    inviteBean.setRoleid(InviteFriendBean.INVITE_ROLEID_FRIEND);
                    inviteBean.setInviteType(InviteFriendBean.INVITE_PYTE_FRIEND);
                    inviteBean.setRelation(getString(R.string.public_relation_friend));
                } else {
                    // Friend is the only choice that creates inviteBean when it is missing. With
                    // no bean, relative and doctor change only the row's visibility.
                    inviteBean = new InviteFriendBean();
                    inviteBean.setRoleid(InviteFriendBean.INVITE_ROLEID_FRIEND);
                    inviteBean.setInviteType(InviteFriendBean.INVITE_PYTE_FRIEND);
                    inviteBean.setRelation(getString(R.string.public_relation_friend));
                }
                llCallContext.setVisibility(View.INVISIBLE);
                break;
            case R.id.rb_us_relation_doctor:
                if (null != inviteBean) {
                    inviteBean.setRoleid(InviteFriendBean.INVITE_ROLEID_DOCTOR);
                    inviteBean.setInviteType(InviteFriendBean.INVITE_PYTE_DOCTOR);
                    inviteBean.setRelation(getString(R.string.public_relation_doctor));
                }
                llCallContext.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_call_context:
                Intent it = new Intent(AddFriendPermissionActivity.this,
                        AddFriendInputRelationActivity.class);
                // In new-friend mode, the new friend's relation is passed as the "relation" extra.
                // Otherwise the relation screen starts with no extra.
                if (fromNewFriend && newFriendBean != null) {
                    Bundle bundle = new Bundle();
                    Logger.info(TAG, "relationship" + newFriendBean.getRelation());
                    bundle.putString("relation", newFriendBean.getRelation());
                    it.putExtras(bundle);
                }
                startActivityForResult(it, 1000);
                break;
            case R.id.btn_submit:
                if (checkRelationInput()) {
                    // New-friend mode accepts using the icode, the report choice and the relation.
                    // A doctor invite sends only the pid and continues in onInviteResult. Any
                    // other invite sends the whole bean.
                    if (fromNewFriend) { // 新朋友
                        Logger.info(TAG, "newFriendBean = " + newFriendBean);
                        serverPresenter.inviteUser(newFriendBean.getIcode(),
                                inviteBean.isLookReport(), inviteBean.getRelation());
                    } else {
                        if (inviteBean.getInviteType() == InviteFriendBean.INVITE_PYTE_DOCTOR) {
                            friendPresenter.requestAddList(inviteBean.getPid());
                        } else {
                            serverPresenter.sendInvite(inviteBean);
                        }
                    }
                    // The loading dialog opens after the request call; the callback that answers
                    // closes it.
                    DialogUtils.showLoadingDialog(AddFriendPermissionActivity.this, getString(R.string.public_wait), false);
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_premission);
        // Order matters: initWindow loads the beans and listeners, and the views must exist before
        // fillInviteInfo sets text and radios.
        initWindow();
        initViews();
        fillInviteInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in initWindow. The timer is also stopped, so a pending
        // onFinish cannot call finish on a destroyed screen.
        serverPresenter.setOldUsersListener(null);
        serverPresenter.setReceiveListener(null);
        friendPresenter.setInviteCallback(null);
        FriendListManager.getInstance().removeListener(this);

        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }
}
