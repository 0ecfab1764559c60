/*
 * Shows a doctor's profile from a serialized `DoctorAttrBean` extra and lets the user open the
 * specialty details or start a consultation. `bindData` fills the texts, star count, avatar and
 * online alpha, and looks for the doctor's account in the cached friend list. The consult buttons
 * then either go straight to chat or the inquiry form for a known friend, or call `queryTeams`.
 * `queryTeams` loads the doctor's teams into `teamList`, which `teamAdapter` and the position
 * dialog share. No team shows a toast, one team opens `AddDoctorPermissionActivity` directly, and
 * several teams open the dialog, whose row click opens the same screen for the chosen team.
 * `onCreate` runs `initData`, `initViews`, `bindData` and `initPositionDialog` in that order.
 */
package com.draralor.vitaphone.activity.doctor;

import com.draralor.vitaphone.util.KeyboardUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.adapter.PatientCommentAdapter;
import com.draralor.vitaphone.activity.adapter.TeamPositionAdapter;
import com.draralor.vitaphone.activity.friends.AddDoctorPermissionActivity;
import com.draralor.vitaphone.activity.friends.ChatActivity;
import com.draralor.vitaphone.activity.friends.PatientInputInquiryInfoActivity;
import com.draralor.vitaphone.activity.friends.bean.FriendInfobean;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.ResponseMessages;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DoctorAttrBean;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.PatientCommentDoctorBean;
import com.draralor.vitaphone.bean.TeamInfoBean;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.measure.DoctorServerCache;
import com.draralor.vitaphone.measure.FriendListManager;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.util.BeanListParser;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NameFormatter;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 医生详情
 */
@SuppressLint("ResourceAsColor")
public class DoctorInfoActivity extends BaseTitleActivity implements View.OnTouchListener, AdapterView.OnItemClickListener {

    private static final String TAG = DoctorInfoActivity.class.getSimpleName();

    /**
     * Static, so a true value carries over to later instances, and `bindData` only ever sets it to
     * true. The consult path also requires this instance's `friendInfo` to be non-null, so a
     * doctor missing from the list still goes to `queryTeams`.
     */
    private static boolean isFriend = false;

    private TextView tvDept;

    private TextView tvSpecialty;

    private BigBaseDialog positionDialog;

    private DoctorAttrBean doctorAttr;
    private VitaPhoneApplication app;

    private ListView lvComments;

    private PatientCommentAdapter commentAdapter;
    private List<PatientCommentDoctorBean> commentList;

    /**
     * Holds the reference from `FriendListManager` as it was read in `bindData`.
     */
    private List<FriendInfobean> friendList;

    private FriendInfobean friendInfo;


    private Button applyServerBtn;

    private Button consultBtn;

    private LinearLayout goodAtLayout;

    private TeamPositionAdapter teamAdapter;

    private ImageView ivHeadIcon;
    private RatingBar ratingBar;
    private TextView tvDoctorName;
    private TextView tvPractitle;
    private TextView tvTeachTitle;
    private TextView tvWorkAddress;
    /**
     * Created once and never replaced, because `teamAdapter` holds this same list; refresh it in
     * place with clear and addAll.
     */
    private List<TeamInfoBean> teamList = new ArrayList<>();


    private void initData() {
        app = (VitaPhoneApplication) getApplication();
        doctorAttr = (DoctorAttrBean) getIntent().getSerializableExtra("DoctorAttrBean");
        commentList = new ArrayList<>();
        // The adapter wraps `commentList`, so rows added to the list before `setAdapter` appear in
        // the ListView.
        commentAdapter = new PatientCommentAdapter(this, commentList, R.layout.list_patient_comment_doctor);


    }

    private void initViews() {

        ivHeadIcon = (ImageView) findViewById(R.id.iv_head_icon);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_small);
        tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
        tvPractitle = (TextView) findViewById(R.id.tv_doctor_practitle);
        tvTeachTitle = (TextView) findViewById(R.id.tv_teach_profession);
        tvWorkAddress = (TextView) findViewById(R.id.tv_work_address);
        tvDept = (TextView) findViewById(R.id.tv_dept_subdept);
        tvSpecialty = (TextView) findViewById(R.id.tv_doctor_specialty);
        goodAtLayout = (LinearLayout) findViewById(R.id.ll_doctor_good_at);
        goodAtLayout.setOnTouchListener(this);

        applyServerBtn = (Button) findViewById(R.id.btn_applay_server);
        applyServerBtn.setOnTouchListener(this);

        consultBtn = (Button) findViewById(R.id.btn_doctor_now_consult);
        consultBtn.setOnTouchListener(this);

        lvComments = (ListView) findViewById(R.id.lv_patient_comment);

        // Built over the still-empty `teamList`; `initPositionDialog` later attaches it to the
        // dialog's ListView.
        teamAdapter = new TeamPositionAdapter(this, teamList);
    }

    private void bindData() {
        // When the extra is missing, the layout texts stay as they are, but the placeholder
        // comment row below is still added.
        if (doctorAttr != null) {

            String account = doctorAttr.getAccount();


            String name = NameFormatter.formatName(doctorAttr.getSurname(), doctorAttr.getFirstname());  // 医生名称
            String practitle = NetworkUtils.toDisplayText(doctorAttr.getPractitle());  // 职称
            String teachTitle = NetworkUtils.toDisplayText(doctorAttr.getTeachingTitle());      //  教学职称
            String address = NetworkUtils.toDisplayText(doctorAttr.getWorkHospitalAddress());   // 医院地址
            String specialtyText = getResources().getString(R.string.doctor_info_specialty)
                    + NetworkUtils.toDisplayText(doctorAttr.getSpecialty());  // 特长

            String ofstatus = doctorAttr.getOfstatus();  // 在线状态

            // A null or empty department becomes `--`. For example, one set to Cardiology with an
            // empty two gives `Cardiology/--`.
            String one = TextUtils.isEmpty(doctorAttr.getOneDepartment()) ? "--" : doctorAttr.getOneDepartment(); // 上级科室
            String two = TextUtils.isEmpty(doctorAttr.getTwoDepartment()) ? "--" : doctorAttr.getTwoDepartment();  // 下级科室
            String department = one + "/" + two;  // 科室

            // 设置医生信息
            tvDoctorName.setText(name);
            tvPractitle.setText(practitle);
            tvTeachTitle.setText(teachTitle);
            tvWorkAddress.setText(address);
            tvDept.setText(department);
            tvSpecialty.setText(specialtyText);

            // Replaces the generic doctor-info title set in `onCreate` with the formatted doctor
            // name.
            setTitleText(name);

            int dstatus = doctorAttr.getDstatus();
            // `dstatus` is used directly as the number of stars shown.
            ratingBar.setNumStars(dstatus);

            // 设置头像
            String headUrl = getResources().getString(R.string.download_photo, doctorAttr.getPid() + "");
            ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().displayImage(ivHeadIcon, headUrl);

            friendList = FriendListManager.getInstance().getFriendList();


            if (friendList != null && friendList.size() != 0) {

                // The loop does not break, so if several entries share the account, the last one
                // becomes `friendInfo`.
                for (FriendInfobean bean : friendList) {
                    if (TextUtils.equals(account, bean.getUserName())) {

                        isFriend = true;
                        friendInfo = bean;

                    }
                }
            }

            // Only the exact status `online` gives full opacity; null or any other value dims the
            // avatar to 0.3.
            if (TextUtils.equals(ofstatus, "online")) {
                ivHeadIcon.setAlpha(1f);
            } else {
                ivHeadIcon.setAlpha(0.3f);
            }

        }

        // Adds exactly one empty `PatientCommentDoctorBean`, so the comment list always shows a
        // single row.
        for (int i = 0;i< 1;i++){
            PatientCommentDoctorBean patientCommentDoctorBean = new PatientCommentDoctorBean();
            commentList.add(patientCommentDoctorBean);
        }
        lvComments.setAdapter(commentAdapter);

    }

    /**
     * 根据医生ID，获取医生的团队
     *
     */
    private void queryTeams() {
        UploadRequest request = new UploadRequest(new ResponseCallback() {
            @Override
            public void onResponse(int code, Object response, int urlId, int connectionId) {
                // code 0 is success, and response is then a JSONArray. Any other code shows its
                // error message.
                if (code == 0) {
                    DialogUtils.dismissLoadingDialog();
                    teamList.clear();
                    // The array is serialized back to JSON text for `BeanListParser`, and
                    // `teamList` is refilled in place so `teamAdapter` keeps seeing it.
                    teamList.addAll(BeanListParser.parseTeamInfos(((JSONArray) response).toString()));
                    if (teamList.size() == 0) {
                        // 医生未加入任何团队
                        DialogUtils.showToast(VitaPhoneApplication.getInstance().getApplicationContext(),
                                getString(R.string.doctor_without_join));
                    } else if (teamList.size() == 1) {
                        Intent intent = new Intent(DoctorInfoActivity.this, AddDoctorPermissionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DoctorAttrBean", doctorAttr);
                        // The chosen team id travels as a long under `TEAM` together with the
                        // doctor bean.
                        bundle.putLong("TEAM", teamList.get(0).getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (!isFinishing()) {
                        // teamAdapter wraps teamList, so refilling the list and notifying updates
                        // the dialog's rows. A screen left before the reply shows no dialog.
                        positionDialog.show();
                        teamAdapter.notifyDataSetChanged();
                    }
                } else {
                    DialogUtils.dismissLoadingDialog();
                    DialogUtils.showToast(VitaPhoneApplication.getInstance().getApplicationContext(),
                            ResponseMessages.getErrorMessage(code, null));
                }
            }
        });

        // The request is keyed by the doctor's pid; the callback above runs when the reply
        // arrives.
        request.getDocTeam(doctorAttr.getPid());
    }


    private void initPositionDialog() {
        positionDialog = new BigBaseDialog(this);
        // Allows the back key to dismiss the dialog as well as the close icon.
        positionDialog.setCancelable(true);
        positionDialog.setContentView(R.layout.dialog_choose_position);
        ImageView ivClose = (ImageView) positionDialog.findViewById(R.id.iv_close);
        TextView  tvChooseTitle = (TextView) positionDialog.findViewById(R.id.tv_choose_title);
        tvChooseTitle.setText(R.string.doctor_join_choose);
        // 关闭按钮
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != positionDialog && positionDialog.isShowing()) {

                    positionDialog.dismiss();
                }
                // Also hides the soft keyboard when the dialog is closed.
                KeyboardUtils.hideSoftInput(DoctorInfoActivity.this);
            }
        });

        ListView lvPosition = (ListView) positionDialog.findViewById(R.id.lv_postion);
        // Row clicks go to `onItemClick`. Because the adapter is `teamAdapter`, a row position
        // indexes `teamList` directly.
        lvPosition.setOnItemClickListener(this);
        lvPosition.setAdapter(teamAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.doctor_info);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setContentView(R.layout.activity_doctor_info);

        initData();

        initViews();

        bindData();

        // Created after `bindData`; the dialog is first used in the `queryTeams` reply, which a
        // touch can only trigger after `onCreate` ends.
        initPositionDialog();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger.info(TAG, "event:" + event.getAction());
        // Down dims the touched view, and the action itself runs on up, unlike the buy screen,
        // which acts on press.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            findViewById(v.getId()).setAlpha(0.3f);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            findViewById(v.getId()).setAlpha(1f);
            Intent intent;
            Bundle bundle;
            switch (v.getId()) {

                // 擅长
                case R.id.ll_doctor_good_at:
                    intent = new Intent(this, DoctorInfoDetailedActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("DoctorAttrBean", doctorAttr);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    break;

                // 申请加入
                case R.id.btn_applay_server:
                // Both buttons share this path: a known friend goes straight on, anyone else goes
                // through the team query.
                case R.id.btn_doctor_now_consult:
                    if (isFriend) {
                        // 已经是好友

                        if (null != friendInfo) {

                            intent = new Intent();
                            // Passes under `data` the `FriendsInfoBean` found by the friend's aid
                            // and the current user's aid, both as strings.
                            intent.putExtra("data", FriendsInfoBean.findBeanByAid(friendInfo.getAID() + "", UserUtils.getAid() + ""));
                            // With a running service for the friend's user name, the chat opens;
                            // otherwise the inquiry form opens with `isReStartChatActivity` set.
                            if (DoctorServerCache.getInstance().isServerRunning(friendInfo.getUserName())) {
                                intent.setClass(DoctorInfoActivity.this, ChatActivity.class);
                            } else {
                                intent.putExtra("isReStartChatActivity", true);
                                intent.setClass(DoctorInfoActivity.this, PatientInputInquiryInfoActivity.class);
                            }

                            startActivity(intent);
                            // Finishes this profile after launching, so back does not return to
                            // it.
                            finish();
                        } else {
                            queryTeams();
                        }

                    } else {
                        queryTeams();
                    }
                    break;
            }
        }
        // Returning true consumes every event on these views, so they get no click or default
        // pressed handling; the alpha change is their only feedback.
        return true;
    }

    /**
     * 列表点击事件 1.查询是否已经加为好友 2.如果是好友，提示无需添加 3.如果不是好友，进入好友添加流程
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeamInfoBean bean = teamList.get(position);
        // This local shadows the static field and checks friendship per team, using the current
        // user's aid, the doctor's aid and the team id as strings.
        boolean isFriend =
                FriendsInfoBean.containFriend(UserUtils.getAid() + "", doctorAttr.getAid()
                        + "", bean.getId() + "");
        if (!isFriend) { // 不是好友 进入问诊验证界面
            Intent intent = new Intent(DoctorInfoActivity.this, AddDoctorPermissionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("DoctorAttrBean", doctorAttr);
            bundle.putLong("TEAM", bean.getId());
            intent.putExtras(bundle);
            startActivity(intent);

            // The dialog closes only when navigating; in the already-friend case it stays open and
            // a toast explains why.
            positionDialog.dismiss();
        } else {
            Toast.makeText(this, getString(R.string.is_friend_no_need_to_add),
                    Toast.LENGTH_SHORT).show();
        }

    }

}
