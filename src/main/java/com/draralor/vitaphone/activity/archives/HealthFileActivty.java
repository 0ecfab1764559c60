/*
 * Shows the signed-in user's profile: basic details come from the UserInfo held by the
 * application, while lifestyle answers and family-history flags come from ProfilePresenter
 * callbacks or from the editing screens. onCreate sets up the title bar, binds the views, creates
 * the presenter and draws the user info, then asks the presenter to load. onGeneralTableLoaded and
 * onJiaZuTableLoaded serve as both the presenter callbacks and the handlers for edited tables
 * returned to onActivityResult, so an edit shows up without a reload. onResume redraws the user
 * info, which picks up changes made in UpdateUserInfoActivity. Clicks open the editors or
 * ArteryCheckedActivity with a state code.
 */
package com.draralor.vitaphone.activity.archives;

import com.draralor.vitaphone.util.NameFormatter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.view.callback.TableSelectListener;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.GeneralTable;
import com.draralor.vitaphone.bean.JiaZuTable;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.presenter.ProfilePresenter;

/**
 * 个人资料界面
 */
public class HealthFileActivty extends BaseTitleActivity implements View.OnClickListener, TableSelectListener {
    /**
     * Set in initUserData and read by showUserInfo, so showUserInfo must not run before
     * initUserData; onCreate calls initUserData before onResume can fire.
     */
    private VitaPhoneApplication app;
    private ProfilePresenter presenter;

    private ImageView headImage; // 头像
    private TextView usernameText; // 用户名
    private TextView sexText; // 性别
    private TextView ageText; // 年龄
    private TextView bloodTypeText; // 血型
    private TextView weightText; // 体重
    private TextView heightText; // 身高
    private TextView emailText; // 邮箱
    private TextView phoneText; // 手机号

    private TextView jbText; // 是否吃高盐
    private TextView ssText; // 是否经常坚持锻炼
    private TextView wsText; // 是否喝酒
    private TextView wsUnitText; // 饮酒量
    private TextView sxText; // 是否吸烟
    private TextView sxUnitText; // 吸烟量

    private TextView gxyText; // 家族高血压
    private TextView gxbText; // 家族冠心病
    private TextView tnbText; // 家族糖尿病
    private TextView nczText; // 家族脑卒中

    private ImageView userInfoEditButton; // 编辑个人资料按钮
    private ImageView caichaoImage; // 彩超
    private ImageView xindianImage; // 心电
    private ImageView dongmaiImage; // 动脉
    private ImageView qitaImage; // 其他
    private ImageView jwsImage; // 一般情况问卷按钮
    private ImageView jzsEditButton; // 亲属病史按钮


    /**
     * Request codes that tell onActivityResult which editor returned; the two values must stay
     * different or one result would be routed to the wrong callback.
     */
    private int jiaZuRequestCode = 1000;
    private int yiBanRequestCode = 1001;

    /**
     * 加载头像
     *
     * @param headUrl
     */
    private void loadHeadImage(String headUrl) {
        // The download_photo format string receives headUrl as its argument; showUserInfo passes
        // the user's pid as a string here, not a full address.
        String imageUrl = getResources().getString(R.string.download_photo, headUrl);
        ImageLoaderHelper.getInstance().displayImage(headImage, imageUrl);
    }

    /**
     * 跳转到检查界面
     */
    private void startArteryCheck(int state) {
        Intent intent = null;
        intent = new Intent(this, ArteryCheckedActivity.class);
        // The state extra carries the code chosen in onClick, one per examination image.
        intent.putExtra("state", state);
        startActivity(intent);
    }

    /**
     * 初始化用户数据
     */
    private void initUserData() {
        app = (VitaPhoneApplication) getApplication();
        // Requires a UserInfo to be present on the application; its pid tells the presenter whose
        // profile to load.
        long pid = app.getUserInfo().getPid();
        // The presenter gets this activity, so loaded tables arrive through onGeneralTableLoaded
        // and onJiaZuTableLoaded.
        presenter = new ProfilePresenter(pid, this);

        // 界面展示用户信息
        showUserInfo();
    }

    /**
     * 界面展示用户信息
     */
    private void showUserInfo() {
        UserInfo userInfo = app.getUserInfo();
        // With no user info every view keeps its layout default.
        if (userInfo != null) {
            // Surname and first name are joined with no separator, so "A" and "B" display as "AB".
            String username = userInfo.getSurname() + userInfo.getFirstname();
            // The age number gets the public_age string appended, so an age of 30 displays as "30"
            // followed by that suffix.
            int age = NameFormatter.calculateAge(userInfo.getBirthdate());
            String sex = userInfo.getSex();
            String bloodtype = userInfo.getBloodtype();
            String weight = userInfo.getWeight();
            String height = userInfo.getHeight();
            String email = userInfo.getEmail();
            String phone = userInfo.getPhone();

            // 加载用户头像
            loadHeadImage(userInfo.getPid() + "");
            // 用户名
            usernameText.setText(username);
            // 年龄
            ageText.setText(String.valueOf(age) + getString(R.string.public_age));
            // 性别
            if ("107".equals(sex)) {
                // Only the exact value "107" selects the male string; any other value, including
                // null, selects the female string.
                sexText.setText(getResources().getString(R.string.user_info_male));
            } else {
                sexText.setText(getResources().getString(R.string.user_info_famale));
            }
            // 血型
            if ("0".equals(bloodtype)) {
                // Codes "0", "1", "2" and "3" select the A, B, AB and O strings; any other value,
                // including null, shows public_bloodstype_null.
                bloodTypeText.setText(getString(R.string.public_bloodstypeA));
            } else if ("1".equals(bloodtype)) {
                bloodTypeText.setText(getString(R.string.public_bloodstypeB));
            } else if ("2".equals(bloodtype)) {
                bloodTypeText.setText(getString(R.string.public_bloodstypeAB));
            } else if ("3".equals(bloodtype)) {
                bloodTypeText.setText(getString(R.string.public_bloodstypeO));
            } else {
                bloodTypeText.setText(getString(R.string.public_bloodstype_null));
            }
            // 体重
            weightText.setText(weight + "kg");
            // 身高
            heightText.setText(height + "cm");
            // 邮箱
            if (!TextUtils.isEmpty(email)) {
                // A null or empty email is written as "", so the value drawn by an earlier
                // onResume does not linger.
                emailText.setText(email);
            } else {
                emailText.setText("");
            }
            // 手机
            if (!TextUtils.isEmpty(phone)) {
                phoneText.setText(phone);
            } else {
                phoneText.setText("");
            }
        }
    }

    /**
     * 加载用户资料
     */
    private void loadHealthFile() {
        // Returns before any data arrives; results are delivered later through the two table
        // callbacks.
        presenter.loadProfile();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        // 头像
        headImage = (ImageView) findViewById(R.id.iv_user_head);
        // 用户名
        usernameText = (TextView) findViewById(R.id.tv_username);
        // 性别
        sexText = (TextView) findViewById(R.id.tv_sex);
        // 年龄
        ageText = (TextView) findViewById(R.id.tv_age);
        // 血型
        bloodTypeText = (TextView) findViewById(R.id.tv_blood_type);
        // 体重
        weightText = (TextView) findViewById(R.id.tv_weight);
        // 身高
        heightText = (TextView) findViewById(R.id.tv_height);
        // 邮箱
        emailText = (TextView) findViewById(R.id.tv_email);
        // 手机
        phoneText = (TextView) findViewById(R.id.tv_phone);

        // 是否吃高盐
        jbText = (TextView) findViewById(R.id.tv_add_jb);
        // 是否参加锻炼
        ssText = (TextView) findViewById(R.id.tv_add_ss);
        // 是否喝酒
        wsText = (TextView) findViewById(R.id.tv_add_ws);
        // 饮酒量
        wsUnitText = (TextView) findViewById(R.id.tv_add_ws_unit);
        // 是否吸烟
        sxText = (TextView) findViewById(R.id.tv_add_sx);
        // 吸烟量
        sxUnitText = (TextView) findViewById(R.id.tv_add_sx_unit);

        // 家族高血压
        gxyText = (TextView) findViewById(R.id.tv_gxy);
        // 家族冠心病
        gxbText = (TextView) findViewById(R.id.tv_gxb);
        // 家族糖尿病
        tnbText = (TextView) findViewById(R.id.tv_tnb);
        // 家族脑卒中
        nczText = (TextView) findViewById(R.id.tv_ncz);

        // 编辑按钮
        userInfoEditButton = (ImageView) findViewById(R.id.btn_userinfo_edit);
        // The jws and jzs buttons open editors for a result; userInfoEditButton opens an editor
        // without one.
        jwsImage = (ImageView) findViewById(R.id.iv_jws);
        jzsEditButton = (ImageView) findViewById(R.id.btn_jzs_edit);

        // Every clickable view uses this activity as its listener, and onClick dispatches on the
        // view id.
        userInfoEditButton.setOnClickListener(this);
        jwsImage.setOnClickListener(this);
        jzsEditButton.setOnClickListener(this);

        caichaoImage = (ImageView) findViewById(R.id.iv_caichao);
        xindianImage = (ImageView) findViewById(R.id.iv_xindian);
        dongmaiImage = (ImageView) findViewById(R.id.iv_dongmai);
        qitaImage = (ImageView) findViewById(R.id.iv_qita);

        xindianImage.setOnClickListener(this);
        qitaImage.setOnClickListener(this);
        caichaoImage.setOnClickListener(this);
        dongmaiImage.setOnClickListener(this);

    }

    /**
     * 初始化TitleBar
     */
    private void initTitleBar() {
        showTitleBar();
        setCenterTitle(getString(R.string.health_file_title));
        // The default of false keeps the base class's left-button icon; only callers that set
        // isLeftMyHome get the menu icon.
        if (getIntent().getBooleanExtra("isLeftMyHome", false)) {
            setLeftButtonBackgroundResource(R.drawable.ic_main_meun);
        }
    }

    @Override
    public void onGeneralTableLoaded(GeneralTable generalTable) {
        // A callback can arrive after the screen has begun finishing, so view updates are skipped
        // at that point.
        if (isFinishing()) {
            return;
        }
        if (generalTable != null) {
            // 高盐
            if (generalTable.getHighsalt() == 0) {
                // Highsalt 0 leaves the field blank, 1 shows yes, and any other number shows no;
                // exercise below follows the same mapping.
                jbText.setText("");
            } else if (generalTable.getHighsalt() == 1) {
                jbText.setText(getString(R.string.public_yes));
            } else {
                jbText.setText(getString(R.string.public_no));
            }
            // 锻炼
            if (generalTable.getExercise() == 0) {
                ssText.setText("");
            } else if (generalTable.getExercise() == 1) {
                ssText.setText(getString(R.string.public_yes));
            } else {
                ssText.setText(getString(R.string.public_no));
            }
            // 饮酒
            if (generalTable.getAlcohol().equals("0.0")) {
                // Alcohol is compared as a string: "0.0" shows no and clears the amount, "-1.0"
                // shows yes and leaves the amount text untouched, and a value such as "2.5" shows
                // yes with "2.5" plus unit_day.
                wsText.setText(getString(R.string.public_no));
                wsUnitText.setText("");
            } else {
                wsText.setText(getString(R.string.public_yes));
                if (!generalTable.getAlcohol().equals("-1.0")) {
                    wsUnitText.setText(generalTable.getAlcohol() + getString(R.string.unit_day));
                }
            }
            // 抽烟
            if (generalTable.getSmoke() == 0) {
                // Smoke 0 shows no and clears the count, -1 shows yes without touching the count,
                // and a value such as 10 shows yes with "10" plus unit_zhi_per_day.
                sxText.setText(getString(R.string.public_no));
                sxUnitText.setText("");
            } else {
                sxText.setText(getString(R.string.public_yes));
                if (generalTable.getSmoke() != -1) {
                    sxUnitText.setText(generalTable.getSmoke() + getString(R.string.unit_zhi_per_day));
                }
            }
        }
    }

    @Override
    public void onJiaZuTableLoaded(JiaZuTable jiaZuTable) {
        // Same guard as onGeneralTableLoaded.
        if (isFinishing()) {
            return;
        }

        // 高血压
        if (jiaZuTable.getGxy() == 1) {
            // Each family flag shows the public_has string only when it equals exactly 1; any
            // other value blanks the field.
            gxyText.setText(getString(R.string.public_has));
        } else {
            gxyText.setText("");
        }
        // 冠心病
        if (jiaZuTable.getGxb() == 1) {
            gxbText.setText(getString(R.string.public_has));
        } else {
            gxbText.setText("");
        }
        // 糖尿病
        if (jiaZuTable.getTnb() == 1) {
            tnbText.setText(getString(R.string.public_has));
        } else {
            tnbText.setText("");
        }
        // 脑卒中
        if (jiaZuTable.getNcz() == 1) {
            nczText.setText(getString(R.string.public_has));
        } else {
            nczText.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on, so a cancelled editor leaves the displayed values as they
        // were.
        if (requestCode == jiaZuRequestCode && resultCode == RESULT_OK) {
            // The editor returns the edited table under "JIAZU" (and "GENERAL" below); feeding it
            // through the load callback refreshes the view without another presenter request.
            JiaZuTable jiaZuTable = (JiaZuTable) data.getSerializableExtra("JIAZU");
            onJiaZuTableLoaded(jiaZuTable);
        } else if (requestCode == yiBanRequestCode && resultCode == RESULT_OK) {
            GeneralTable generalTable = (GeneralTable) data.getSerializableExtra("GENERAL");
            onGeneralTableLoaded(generalTable);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_userinfo_edit: {
                // Started without a result; its changes appear through showUserInfo in onResume.
                intent = new Intent(this, UpdateUserInfoActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.iv_xindian: {
                // The four examination images share one screen and differ only in the state
                // passed: 1, 2, 3 and 99.
                startArteryCheck(1);
            }
            break;
            case R.id.iv_caichao: {
                startArteryCheck(2);
            }
            break;
            case R.id.iv_dongmai: {
                startArteryCheck(3);
            }
            break;
            case R.id.iv_qita: {
                startArteryCheck(99);
            }
            break;
            case R.id.iv_jws: {
                intent = new Intent(this, YibanqingkuangActivity.class);
                startActivityForResult(intent, yiBanRequestCode);
            }
            break;
            case R.id.btn_jzs_edit: {
                intent = new Intent(this, JiaZuShiActivity.class);
                startActivityForResult(intent, jiaZuRequestCode);
            }
            break;
        }


    }


    /**
     * 界面创建数据加载
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_file);

        initTitleBar();
        // 绑定控件的初始化
        bindViews();
        // 界面数据初始化
        initUserData();
        // Must follow initUserData, because the presenter is created there.
        loadHealthFile();
    }

    /**
     * 界面重绘刷新
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so on first display the user info is drawn twice; after
        // returning from UpdateUserInfoActivity, this call shows the edited data.
        showUserInfo();
    }
}
