/*
 * Shows and edits a user's general health profile and two general-check answers, and reports to
 * the host HealthFileNewActivity whether anything differs from what was last loaded or saved.
 * onCreate runs loadData, which asks UploadRequest for the profile. onResponse parses it into
 * serverTable and calls fillForm, then requests the general-check record into generalCheckTable
 * and calls fillGeneralCheck, which ends loading by clearing initialized. From then on, edits call
 * updateSaveState, which compares each widget with its stored original value and toggles the
 * activity's changed flag and right button. saveData sends the basic info; a successful
 * updata_userinfo response runs buildUploadTable, and the upload_general response decides what the
 * activity does next.
 */
package com.draralor.vitaphone.activity.archives.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.activity.archives.HealthFileNewActivity;
import com.draralor.vitaphone.activity.friends.ChooseCityActivity;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.YiBanQingKuangTable;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.dialog.WheelDialog;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.TimeUtils;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.views.wheel.ArrayWheelAdapter;
import com.draralor.vitaphone.views.wheel.DatePickerWheel;
import com.draralor.vitaphone.views.wheel.ScreenSize;
import com.draralor.vitaphone.views.wheel.WheelView;
import com.bravitec.app.support.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Calendar;

import org.json.JSONObject;

public class YiBanQingKuangFragment extends BaseFragment implements Handler.Callback, TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ResponseCallback, PullToRefreshBase.OnRefreshListener2 {
    /**
     * Tag passed to Logger for this fragment's log lines.
     */
    private static final String TAG = YiBanQingKuangFragment.class.getSimpleName();

    private EditText surnameInput;
    private EditText firstnameInput;
    private TextView birthText;
    private TextView heightText;
    private EditText weightInput;
    private EditText waistInput;
    private EditText nativePlaceInput;
    private EditText ethnicityInput;
    private TextView jobText;
    private TextView locationText;
    private EditText addressInput;

    private ImageView femaleIcon;
    private ImageView maleIcon;
    private TextView femaleText;
    private TextView maleText;
    private View femaleLayout;
    private View maleLayout;
    /**
     * Current sex choice as a code: setSex writes 108 for the female side and 107 for the male
     * side, and fillForm writes 109 when the server has neither.
     */
    private int sexChoice;//用户性别选择

    private WheelDialog birthDialog;
    private WheelDialog heightDialog;
    private BigBaseDialog jobDialog;

    /**
     * Filled in loadData with 251 strings "50" to "300", so a height in centimetres sits at index
     * height - 50; for example "160" is at index 110.
     */
    private String[] heightOptions;
    /**
     * Five localized job labels. fillForm keeps a server job as it is only when it equals one of
     * the first four; any other non-empty value is shown with the last label.
     */
    private String[] jobOptions = new String[]{VitaPhoneApplication.getInstance()
            .getApplicationContext().getString(R.string.civilian),
            VitaPhoneApplication.getInstance().getApplicationContext().getString(R.string.Marker),
            VitaPhoneApplication.getInstance().getApplicationContext().getString(R.string.worker),
            VitaPhoneApplication.getInstance().getApplicationContext().getString(R.string.farmer),
            VitaPhoneApplication.getInstance().getApplicationContext().getString(R.string.others)};

    /**
     * Height the wheel opens on and the one last confirmed; it is also set from the server value
     * in fillForm.
     */
    private String selectedHeight;

    private InputMethodManager inputMethodManager;

    private String account;
    private VitaPhoneApplication app;

    /**
     * True while loadData, fillForm and fillGeneralCheck set widgets from code. Listeners check it
     * so those programmatic changes are not flagged as user edits. Either the end of
     * fillGeneralCheck or an empty server response sets it to false.
     */
    private boolean initialized = true;//标志数据初始化中，防止不是用户操作也调用updateSaveState()方法
    private UploadRequest api;
    private HealthFileNewActivity healthFileActivity;
    /**
     * The radio fields come in pairs. sportValue, bloodType, feeType and smokeType hold the
     * current choice written by onCheckedChanged. sportSavedValue, bloodValue, feeValue and
     * smokeValue hold the loaded or saved value. updateSaveState compares each pair.
     */
    private int sportValue;//用户是否经常运动
    private int bloodType;//用户输入的血型
    private int feeType;    //用户输入的非惯用手
    private int smokeValue;//用户获取到的高盐饮食信息
    private int sportSavedValue;//用户获取到的经常运动信息
    private int bloodValue;//用户获取到的血型
    private int feeValue;//用户获取到的非惯用手
    /**
     * Loaded or saved waist and weight. They are compared with getIntValue and getFloatValue of
     * the inputs, so a blank field counts as 0.
     */
    private int waistValue;//用户获取到的腰围
    private float weightValue;//用户获取到的体重
    private int sexCode;//用户获取到的性别
    /**
     * Birth date in milliseconds, set by fillForm or the date picker. saveData sends 0 when it is
     * still 0.
     */
    private long birthTime;//用户输入的出生日期时间戳
    private long originalBirthTime;//用户获取到的出生日期时间戳
    /**
     * The original* strings mirror what fillForm displayed or what saveData last sent.
     * updateSaveState treats the form as unchanged only when every one of them still matches its
     * widget.
     */
    private String originalSurname;//用户获取到的姓氏
    private String originalFirstname;//用户获取到的名字
    private String originalNativePlace;//用户获取到的籍贯
    private String originalEthnicity;//用户获取到的民族
    private String originalJob;//用户获取到的职业
    private String originalLocation;//用户获取到的地址
    private String originalAddress;//用户获取到的地址
    private String originalHeight;//用户获取到的身高
    private int smokeType;//用户输入的高盐饮食
    private RadioGroup feeRadioGroup;
    private RadioGroup smokeRadioGroup;
    private RadioGroup sportRadioGroup;
    private RadioGroup bloodRadioGroup;
    /**
     * Profile record from the userprofile response. Only the first parsed record is kept, and
     * fillForm reads only from it.
     */
    private YiBanQingKuangTable serverTable;//保存服务器端获取到的一般情况资料
    /**
     * Record from the general_check response that feeds fillGeneralCheck. While it is null,
     * updateSaveState treats every edit as a change.
     */
    private YiBanQingKuangTable generalCheckTable;//保存服务器端获取到的一般检查资料
    private YiBanQingKuangTable saveTable;//保存用户输入的一般情况
    private YiBanQingKuangTable uploadTable;//保存用户输入的一般检查


    /**
     * Order matters: the UploadRequest is built with this fragment as its callback before loadData
     * uses it, so the server replies arrive in onResponse.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.view_yibanqingkuang);
        app = (VitaPhoneApplication) getActivity().getApplication();
        account = app.getUserInfo().getAccount();
        api = new UploadRequest(this);
        healthFileActivity = (HealthFileNewActivity) getActivity();
        loadData();
    }

    /** 从服务器获取数据并处理数据 */
    private void loadData() {
        // Clears the host's changed flag before anything is fetched or filled, so loading alone
        // never enables saving.
        healthFileActivity.setGeneralChanged(false);

        // Each index i holds i + 50, so the table spans 50 to 300 cm; this must run before
        // fillForm, which clamps heights against its first and last entries.
        heightOptions = new String[251];
        for (int i = 0; i < heightOptions.length; i++) {
            heightOptions[i] = String.valueOf(i + 50);
        }
        // The four branches fill from whichever tables are already held and request the rest. On a
        // fresh fragment both are null, so only the profile is requested, and the general-check
        // request is chained from onResponse.
        if (serverTable != null && generalCheckTable != null) {
            fillForm();
            fillGeneralCheck();
        } else if (serverTable == null && generalCheckTable != null ){
            // The numeric pid is turned into a string by concatenating it with an empty string.
            api.userProfile(app.getUserInfo().getPid() + "");
            fillGeneralCheck();
        } else if (serverTable != null && generalCheckTable == null ) {
            fillForm();
            api.generalCheck(app.getUserInfo().getPid() + "");
        } else {
            api.userProfile(app.getUserInfo().getPid() + "");
        }
    }

    /**
     * Views are bound here rather than in onCreate because most lookups go through
     * getActivity().findViewById. fillForm and fillGeneralCheck need these fields set before they
     * run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
    }

    /** 绑定视图 */
    private void bindViews() {
        // Each of the four radio groups reports to onCheckedChanged, which maps the checked button
        // id to a numeric code.
        bloodRadioGroup = (RadioGroup) getActivity().findViewById(R.id.rg_blood_type);
        feeRadioGroup = (RadioGroup) getActivity().findViewById(R.id.rg_feiguanyongshou);
        smokeRadioGroup = (RadioGroup) getActivity().findViewById(R.id.rg_gaoyanyinshi);
        sportRadioGroup = (RadioGroup) getActivity().findViewById(R.id.rg_sport);
        bloodRadioGroup.setOnCheckedChangeListener(this);
        feeRadioGroup.setOnCheckedChangeListener(this);
        smokeRadioGroup.setOnCheckedChangeListener(this);
        sportRadioGroup.setOnCheckedChangeListener(this);
        // Tapping a row focuses its input or opens a picker through onClick.
        getActivity().findViewById(R.id.ll_xingshi).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_mingzi).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_height).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_birth).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_weight).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_yaowei).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_jiguan).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_minzu).setOnClickListener(this);
        surnameInput = (EditText) getActivity().findViewById(R.id.et_yibanqingkuang_xingshi);
        firstnameInput = (EditText) getActivity().findViewById(R.id.et_yibanqingkuang_mingzi);
        birthText = (TextView) getActivity().findViewById(R.id.tv_yibanqingkuang_birth);
        heightText = (TextView) findContentView(R.id.tv_yibanqingkuang_height);
        weightInput = (EditText) getActivity().findViewById(R.id.et_yibanqingkuang_weight);
        waistInput = (EditText) getActivity().findViewById(R.id.et_yibanqingkuang_yaowei);
        nativePlaceInput = (EditText) getActivity().findViewById(R.id.et_yibanqingkuang_jiguan);
        ethnicityInput = (EditText) getActivity().findViewById(R.id.et_yibanqingkuang_minzu);
        jobText = (TextView) getActivity().findViewById(R.id.tv_yibanqingkuang_job);
        jobText.setOnClickListener(this);
        locationText = (TextView) findContentView(R.id.tv_yibanqingkuang_location);
        locationText.setOnClickListener(this);
        addressInput = (EditText) findContentView(R.id.et_yibanqingkuang_address);
        // Weight and waist each get their own RangeTextWatcher for range checks and for its own
        // call to updateSaveState. The plain text fields use this fragment's afterTextChanged
        // instead.
        weightInput.addTextChangedListener(new RangeTextWatcher(weightInput));
        waistInput.addTextChangedListener(new RangeTextWatcher(waistInput));
        surnameInput.addTextChangedListener(this);
        firstnameInput.addTextChangedListener(this);
        nativePlaceInput.addTextChangedListener(this);
        ethnicityInput.addTextChangedListener(this);
        addressInput.addTextChangedListener(this);


        femaleIcon = (ImageView) findContentView(R.id.iv_female);
        maleIcon = (ImageView) findContentView(R.id.iv_male);
        femaleText = (TextView) findContentView(R.id.tv_female);
        maleText = (TextView) findContentView(R.id.tv_male);
        femaleLayout = findContentView(R.id.ll_female);
        maleLayout = findContentView(R.id.ll_male);
        femaleLayout.setOnClickListener(this);
        maleLayout.setOnClickListener(this);

        // Each dialog is built once and reused. The pickers attach their button listeners again
        // every time they open.
        birthDialog = new WheelDialog(getActivity());
        birthDialog.setContentView(R.layout.dialog_register_birthday);
        heightDialog = new WheelDialog(getActivity());
        heightDialog.setContentView(R.layout.show_height);

        // Every job row routes to onClick, which writes the label and closes the dialog.
        jobDialog = new BigBaseDialog(getActivity());
        jobDialog.setContentView(R.layout.dialog_jobs_info);
        jobDialog.findViewById(R.id.rl_close_jobs).setOnClickListener(this);
        jobDialog.findViewById(R.id.ll_civilian).setOnClickListener(this);
        jobDialog.findViewById(R.id.ll_Marker).setOnClickListener(this);
        jobDialog.findViewById(R.id.ll_worker).setOnClickListener(this);
        jobDialog.findViewById(R.id.ll_farmer).setOnClickListener(this);
        jobDialog.findViewById(R.id.ll_others).setOnClickListener(this);
    }

    /**
     * Returns false, so no message is treated as handled here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Both pull-to-refresh callbacks do nothing.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /** 显示身高选择框 */
    private void showHeightPicker() {
        // The wheel is set up again on every open, so its adapter always reflects heightOptions.
        final WheelView wheelView = (WheelView) heightDialog.getContentLayout().findViewById(R.id.height);
        wheelView.setVisibleItems(5);
        wheelView.setCyclic(true);
        int screenHeight = new ScreenSize(getActivity()).getHeight();
        // Integer arithmetic gives about 3% of the screen height; for example, 1920 / 100 * 3 =
        // 57, and the selected item uses 60.
        wheelView.textSize = screenHeight / 100 * 3;
        wheelView.selectedTextSize = wheelView.textSize + 3;
        wheelView.setAdapter(new ArrayWheelAdapter<String>(heightOptions));
        // The wheel index is the height minus 50. For example, "175" opens at index 125, and the
        // fallback of 160 opens at index 110.
        int option = TextUtils.isEmpty(selectedHeight) ? 160 : Integer.parseInt(selectedHeight);
        wheelView.setCurrentItem(option - 50);

        heightDialog.show();
        ((Button) heightDialog.getContentLayout().findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightDialog.cancel();
            }
        });
        ((Button) heightDialog.getContentLayout().findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightDialog.cancel();
                // Converts the wheel index back into the height string, for example index 125 to
                // "175".
                selectedHeight = heightOptions[wheelView.getCurrentItem()];
                heightText.setText(selectedHeight);
                // Only user confirmations after loading update the changed state.
                if (!initialized) {
                    updateSaveState();
                }
            }
        });
    }

    /** 显示出生日期选择器 */
    private void showBirthPicker() {
        // The year range runs from 120 years ago to the current year, taken from the current date
        // before currentDate is moved to birthTime.
        ScreenSize screenSize = new ScreenSize(getActivity());
        final DatePickerWheel datePicker = new DatePickerWheel(birthDialog.getContentLayout(), true);

        datePicker.screenHeight = screenSize.getHeight();

        final Calendar currentDate = Calendar.getInstance();
        DatePickerWheel.setMinYear(currentDate.get(Calendar.YEAR) - 120);
        DatePickerWheel.setMaxYear(currentDate.get(Calendar.YEAR));

        // currentDate now holds birthTime. When birthTime is still 0, this is the start of the
        // 1970 epoch, which is where the wheel opens if no birth date is known.
        currentDate.setTimeInMillis(birthTime);
        if ((serverTable == null || 0 == serverTable.getBirth()) && TextUtils.isEmpty(birthText.getText().toString())) {
            datePicker.setupDate(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
        } else {
            Integer year, month, day;
            // The label is read back as year, month and day, split on "-" or "/". For example,
            // "1985-07-04" gives setupDate(1985, 6, 4), because Calendar months start at 0.
            StringBuilder birth = new StringBuilder(birthText.getText().toString());
            String[] birthStrrings = new String[3];
            if (birth.toString().contains("-")) {
                birthStrrings = birth.toString().split("-");
                } else if (birth.toString().contains("/")) {
                birthStrrings = birth.toString().split("/");
            }
            // If the label has neither separator, the array keeps three null entries, which
            // TextUtils.isEmpty treats as empty. The date then comes from currentDate, with month
            // + 1 so that the later - 1 cancels out.
            if (birthStrrings.length < 3 || TextUtils.isEmpty(birthStrrings[0]) || TextUtils.isEmpty(birthStrrings[1]) || TextUtils.isEmpty(birthStrrings[2])) {
                year = currentDate.get(Calendar.YEAR);
                month = currentDate.get(Calendar.MONTH) + 1;
                day = currentDate.get(Calendar.DAY_OF_MONTH);
            } else {
                year = Integer.parseInt(birthStrrings[0]);
                month = Integer.parseInt(birthStrrings[1]);
                day = Integer.parseInt(birthStrrings[2]);
            }
            datePicker.setupDate(year, month - 1, day);
        }
        birthDialog.show();
        ((Button) birthDialog.getContentLayout().findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            // Cancel closes the dialog without touching birthTime or the label.
            @Override
            public void onClick(View v) {
                birthDialog.cancel();
            }
        });
        ((Button) birthDialog.getContentLayout().findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A date after now is rejected with a toast, and the dialog stays open so the user
                // can pick again.
                long selectMills = datePicker.getTimeMillis();
                if (selectMills > TimeUtils.getCurrentTimeMillis()) {
                    DialogUtils.showToast(getContext(), healthFileActivity.getString(R.string.birthdate_cannot_behind_current));
                } else {
                    birthDialog.cancel();
                    birthTime = datePicker.getTimeMillis();
                    // The yyyy-MM-dd format written here is the one the parsing above expects, and
                    // also the one updateSaveState compares with the formatted originalBirthTime.
                    String birthString = DateUtil.formatDateTime(birthTime, "yyyy-MM-dd");
                    birthText.setText(birthString);
                    if (!initialized) {
                        updateSaveState();
                    }
                }
            }
        });
    }

    /**
     * Routes clicks from the form rows, the two sex panels and the job dialog rows.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_close_jobs:
                jobDialog.dismiss();
                break;
            // Job choices call updateSaveState without checking initialized; they can only come
            // from a user tap on the dialog.
            case R.id.ll_civilian:
                jobText.setText(getResources().getString(R.string.civilian));
                jobDialog.dismiss();
                updateSaveState();
                break;
            case R.id.ll_Marker:
                jobText.setText(getResources().getString(R.string.Marker));
                jobDialog.dismiss();
                updateSaveState();
                break;
            case R.id.ll_worker:
                jobText.setText(getResources().getString(R.string.worker));
                jobDialog.dismiss();
                updateSaveState();
                break;
            case R.id.ll_farmer:
                jobText.setText(getResources().getString(R.string.farmer));
                jobDialog.dismiss();
                updateSaveState();
                break;
            case R.id.ll_others:
                jobText.setText(getResources().getString(R.string.others));
                jobDialog.dismiss();
                updateSaveState();
                break;
            // Tapping a row focuses its EditText and asks the input method to show the soft
            // keyboard with no flags.
            case R.id.ll_xingshi:
                surnameInput.requestFocus();
                inputMethodManager = (InputMethodManager) surnameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(surnameInput, 0);
                break;
            case R.id.ll_mingzi:
                firstnameInput.requestFocus();
                inputMethodManager = (InputMethodManager) firstnameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(firstnameInput, 0);
                break;
            case R.id.ll_female:
                setSex(true);
                break;
            case R.id.ll_male:
                setSex(false);
                break;
            case R.id.ll_birth:
                showBirthPicker();
                break;
            case R.id.rl_height:
                // With the height label blank, the wheel opens at 130 (index 80); otherwise it
                // opens at the height already shown.
                selectedHeight = "130";
                    if(!"".equals(heightText.getText().toString())){
                    selectedHeight = heightText.getText().toString();
                }
                showHeightPicker();
                break;
            case R.id.rl_weight:
                weightInput.requestFocus();
                inputMethodManager = (InputMethodManager) weightInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(weightInput, 0);
                break;
            case R.id.rl_yaowei:
                waistInput.requestFocus();
                inputMethodManager = (InputMethodManager) waistInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(waistInput, 0);
                break;
            case R.id.ll_jiguan:
                nativePlaceInput.requestFocus();
                inputMethodManager = (InputMethodManager) nativePlaceInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(nativePlaceInput, 0);
                break;
            case R.id.ll_minzu:
                ethnicityInput.requestFocus();
                inputMethodManager = (InputMethodManager) ethnicityInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(ethnicityInput, 0);
                break;
            case R.id.tv_yibanqingkuang_job:
                jobDialog.show();
                break;
            case R.id.tv_yibanqingkuang_location:
                // Location is not typed in place; a city picker activity is started for a result,
                // with extra "from" = 3 and request code 10.
                Intent intent = new Intent(getActivity(), ChooseCityActivity.class);
                intent.putExtra("from", 3);
                startActivityForResult(intent, 10);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights one panel with white text and greys the other, then records 108 or 107. Those
     * codes match the sex strings that fillForm reads and saveData writes.
     */
    private void setSex(boolean female) {
        if (female) {
            femaleLayout.setSelected(true);
            femaleIcon.setSelected(true);
            femaleText.setTextColor(0xffffffff);

            maleLayout.setSelected(false);
            maleIcon.setSelected(false);
            maleText.setTextColor(getResources().getColor(R.color.text_color_6));
            sexChoice = 108;
        } else {
            femaleLayout.setSelected(false);
            femaleIcon.setSelected(false);
            femaleText.setTextColor(getResources().getColor(R.color.text_color_6));

            maleLayout.setSelected(true);
            maleIcon.setSelected(true);
            maleText.setTextColor(0xffffffff);
            sexChoice = 107;
        }
        if (!initialized) {
            updateSaveState();
        }
    }

    /**
     * Dispatches on requestCode, which is a string resource id naming the request. Four requests
     * are handled: userprofile, updata_userinfo, general_check and upload_general.
     */
    @Override
    public void onResponse(int resultCode, Object obj, int requestCode, int method) {
        if (requestCode == R.string.userprofile) {
            // A fetch counts only when resultCode is 0 and method is 1; any other combination is
            // ignored without a message.
            if (resultCode == 0 && method == 1) {
                // obj.equals(null) also catches org.json's JSONObject.NULL. An empty profile is
                // treated as a new user: loading ends at once, and no general-check request
                // follows.
                if (obj == null || obj.equals(null)) {
                    Logger.info(TAG, "新注册的用户 - - from YiBanQingKuangFragment");
                    initialized = false;
                } else {
                    JSONObject profileJSON = (JSONObject) obj;
                    YiBanQingKuangTable table = YiBanQingKuangTable.getTableFromJson1(profileJSON);
                    table.setAccount(account);
                    // A table already held is not replaced, but fillForm still refills the widgets
                    // from it.
                    if (serverTable == null) {
                        serverTable = table;
                    }
                    fillForm();
                    if (generalCheckTable == null) {
                        api.generalCheck(app.getUserInfo().getPid() + "");
                    }
                }
            }
        } else if (requestCode == R.string.updata_userinfo) {
            // On failure the right button stays visible so the user can retry. On success the
            // general-check part is built and uploaded next.
            if (resultCode != 0) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(getActivity(), getString(R.string.modify_general_situation_fail));
                Logger.info(TAG, "修改一般情况资料失败1");
                healthFileActivity.showRightButton();
            } else {
                buildUploadTable();
                healthFileActivity.hideRightButton();
            }
        } else if (requestCode == R.string.general_check) {
            // Same empty-response handling as the profile: loading ends, and generalCheckTable
            // stays null.
            if (resultCode == 0 && method == 1) {
                if (obj == null || obj.equals(null)) {
                    Logger.info(TAG, "新注册的用户 - - from YiBanQingKuangFragment");
                    initialized = false;
                } else {
                    JSONObject profileJSON = (JSONObject) obj;
                    YiBanQingKuangTable table = YiBanQingKuangTable.getTableFromJson2(profileJSON);
                    table.setAccount(account);
                    if (generalCheckTable == null) {
                        generalCheckTable = table;
                    }
                    fillGeneralCheck();
                }
            }
        } else if (requestCode == R.string.upload_general) {
            // The toast is skipped while the activity is finishing; the loading dialog is
            // dismissed in either case.
            if (resultCode != 0) {
                DialogUtils.dismissLoadingDialog();
                if (!healthFileActivity.isFinishing()) {
                    DialogUtils.showToast(getActivity(), getString(R.string.modify_general_situation_fail));
                }
                Logger.info(TAG, "修改一般情况资料失败2");
                healthFileActivity.showRightButton();
            } else {
                // After a successful upload the general flag is cleared. If fzjc or xgjbs is
                // flagged, both are set and a popup is created; otherwise a jzs change rebuilds
                // the tabs. Only the last branch dismisses the loading dialog here and shows the
                // success toast.
                healthFileActivity.setGeneralChanged(false);
                if (healthFileActivity.isFzjcChanged() || healthFileActivity.isXgjbsChanged()) {
                    healthFileActivity.setFzjcChanged(true);
                    healthFileActivity.setXgjbsChanged(true);
                    healthFileActivity.createPopup();
                } else if (healthFileActivity.isJzsChanged()) {
                    healthFileActivity.buildTabs();
                } else {
                    DialogUtils.dismissLoadingDialog();
                    if (!healthFileActivity.isFinishing()) {
                        DialogUtils.showToast(getActivity(), getString(R.string.save_success));
                    }
                DialogUtils.dismissLoadingDialog();
                    }
                healthFileActivity.hideRightButton();
                }
            }
        }

    /** 标记数据是否改变 */
    private void updateSaveState() {
        // Does nothing while the host is finishing, which avoids touching its views during
        // teardown.
        if (healthFileActivity != null && healthFileActivity.isFinishing()) {
            return;
        }
        // Without both server tables there is nothing to compare against, so any edit marks the
        // tab as changed.
        if (serverTable == null || generalCheckTable == null) {
            healthFileActivity.setGeneralChanged(true);
            healthFileActivity.showRightButton();
        } else if (serverTable != null && generalCheckTable != null) {
            // Sixteen widget values are compared with their originals. Birth compares the label
            // with the formatted originalBirthTime, and weight compares floats exactly; for
            // example, "65.5" equals a stored 65.5f.
            if (getTextOrEmpty(surnameInput).equals(originalSurname) && getTextOrEmpty(firstnameInput).equals(originalFirstname) && sexChoice == sexCode && birthText.getText().toString().equals(DateUtil.formatDateTime(originalBirthTime, "yyyy-MM-dd")) && bloodType == bloodValue && heightText.getText().toString().equals(originalHeight)
                    && getFloatValue(weightInput) == weightValue && getIntValue(waistInput) == waistValue && getTextOrEmpty(nativePlaceInput).equals(originalNativePlace) && getTextOrEmpty(ethnicityInput).equals(originalEthnicity) && jobText.getText().toString().equals(originalJob) && feeType == feeValue && smokeType == smokeValue && sportValue == sportSavedValue && locationText.getText().toString().equals(originalLocation) && addressInput.getText().toString().equals(originalAddress)) {
                healthFileActivity.setGeneralChanged(false);
                // The button is hidden only when the other tabs (xgjbs, jzs, fzjc) report no
                // changes either.
                if (!healthFileActivity.isXgjbsChanged() && !healthFileActivity.isJzsChanged() && !healthFileActivity.isFzjcChanged()) {
                    healthFileActivity.hideRightButton();
                }
            } else {
                healthFileActivity.setGeneralChanged(true);
                healthFileActivity.showRightButton();
            }
        }
    }

    /**
     * Applies a location and address given by a caller. Empty values and the literal string "null"
     * are ignored, and the null-view checks let this run before bindViews. It always re-evaluates
     * the changed state, even during loading.
     */
    public void updateLocationAndAddress(String location, String address) {
        if (!TextUtils.isEmpty(location) && !"null".equals(location) && locationText != null) {
            locationText.setText(location);
            }
        if (!TextUtils.isEmpty(address) && !"null".equals(address) && addressInput != null) {
            addressInput.setText(address);
        }
        updateSaveState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Used by the surname, first name, native place, ethnicity and address inputs.
     */
    @Override
    public void afterTextChanged(Editable edit) {
        if (!initialized) {
            updateSaveState();
        }
    }

    /** 从服务器获取数据后，填充表格 */
    private void fillForm() {
        // Each widget is set together with its original* or ...Value field, so updateSaveState
        // finds no difference right after filling.
        if (healthFileActivity.isFinishing() || serverTable == null) {
            return;
        }
        surnameInput.setText(serverTable.getXingshi());
        originalSurname = serverTable.getXingshi();
        firstnameInput.setText(serverTable.getMingzi());
        originalFirstname = serverTable.getMingzi();
        //显示性别
        if (serverTable.getSex().equals("107")) {
            // Sex is stored as a string code: "107" for male, "108" for female and "109" for
            // neither. Any other value leaves the panels and sexCode as they were.
            setSex(false);
            sexCode = 107;
        } else if (serverTable.getSex().equals("108")) {
            setSex(true);
            sexCode = 108;
        } else if (serverTable.getSex().equals("109")) {
            // For "109", both panels are cleared directly instead of through setSex, since setSex
            // always selects one side.
            maleLayout.setSelected(false);
            maleIcon.setSelected(false);
            maleText.setTextColor(getResources().getColor(R.color.text_color_6));

            femaleLayout.setSelected(false);
            femaleIcon.setSelected(false);
            femaleText.setTextColor(getResources().getColor(R.color.text_color_6));
            sexChoice = 109;
            sexCode = 109;
        }
        //显示出生日期
        birthTime = serverTable.getBirth();
        // The loaded birth time becomes the baseline that the label is compared against in
        // updateSaveState.
        originalBirthTime = birthTime;
        String birthString = DateUtil.formatDateTime(birthTime, "yyyy-MM-dd");
        birthText.setText(birthString);
        //显示血型
        if (serverTable.getBloodtype().equals("0")) {
            // Blood type codes "0" to "3" check four buttons, and "4" clears the group. The
            // matching onCheckedChanged then sets bloodType to the same code.
            bloodRadioGroup.check(R.id.rd_blood_a);
            bloodValue = 0;
        } else if (serverTable.getBloodtype().equals("1")) {
            bloodRadioGroup.check(R.id.rd_blood_b);
            bloodValue = 1;
        } else if (serverTable.getBloodtype().equals("2")) {
            bloodRadioGroup.check(R.id.rd_blood_ab);
            bloodValue = 2;
        } else if (serverTable.getBloodtype().equals("3")) {
            bloodRadioGroup.check(R.id.rd_blood_o);
            bloodValue = 3;
        } else if (serverTable.getBloodtype().equals("4")) {
            bloodRadioGroup.clearCheck();
            bloodValue = 4;
        }
        //显示身高(厘米)
        if (!TextUtils.isEmpty(serverTable.getHeight()) && Integer.parseInt(serverTable.getHeight()) > Integer.parseInt(heightOptions[heightOptions.length - 1])) {
            // Heights are clamped to the wheel's range: "320" shows "300", a non-zero "40" shows
            // "50", and "0" or "" leaves the label blank with "0" as both original and selection.
            heightText.setText(heightOptions[heightOptions.length - 1]);
            originalHeight = heightOptions[heightOptions.length - 1];
            selectedHeight = heightOptions[heightOptions.length - 1];

        } else if (!TextUtils.isEmpty(serverTable.getHeight()) && !"0".equals(serverTable.getHeight()) && Integer.parseInt(serverTable.getHeight()) < Integer.parseInt(heightOptions[0])) {
            heightText.setText(heightOptions[0]);
            originalHeight = heightOptions[0];
            selectedHeight = heightOptions[0];
        } else if ("0".equals(serverTable.getHeight()) || "".equals(serverTable.getHeight())) {
            heightText.setText("");
            selectedHeight = "0";
            originalHeight = "0";

        } else {
            heightText.setText(serverTable.getHeight());
            originalHeight = heightText.getText().toString();
            selectedHeight = heightText.getText().toString();
        }
        //显示体重（kg）
        if (!TextUtils.isEmpty(serverTable.getWeight()) && Float.parseFloat(serverTable.getWeight()) > 200) {
            // Weight above 200 is shown as 200. A value with more than one decimal place is
            // rounded to one; for example, "65.37" has 3 characters from the dot, becomes
            // Math.round(653.7) / 10.0 = 65.4, and is shown as "65.4".
            weightInput.setText("200");
            weightValue = 200;
        } else {
            String weight_ = serverTable.getWeight();
            if (weight_.contains(".") && weight_.length() - weight_.indexOf(".") > 2) {
                float weightRount = Math.round(Float.parseFloat(weight_) * 10) / 10.0F;
                setTextOrBlank(weightInput, weightRount + "");
                weightValue = weightRount;
            } else {
                // setTextOrBlank leaves the field empty for "", "0" or "0.0", and weightValue
                // becomes 0 for an empty value.
                setTextOrBlank(weightInput, serverTable.getWeight());
                weightValue = TextUtils.isEmpty(serverTable.getWeight()) ? 0 : Float.parseFloat(serverTable.getWeight());
            }
        }
        //显示腰围(cm)
        if (!TextUtils.isEmpty(serverTable.getYaowei()) && Integer.parseInt(serverTable.getYaowei()) > 250) {
            // Waist is capped at 250. Otherwise it is shown as is, except that zero or empty
            // leaves the field blank.
            waistInput.setText("250");
            waistValue = 250;
        } else {
            setTextOrBlank(waistInput, serverTable.getYaowei());
            waistValue = TextUtils.isEmpty(serverTable.getYaowei()) ? 0 : Integer.parseInt(serverTable.getYaowei());
        }
        //显示籍贯
        setTextOrEmpty(nativePlaceInput, serverTable.getJiguan());
        // A null original becomes "", so it matches getTextOrEmpty of the blank field in
        // updateSaveState.
        originalNativePlace = serverTable.getJiguan();
        if (originalNativePlace == null) {
            originalNativePlace = "";
        }
        //显示民族
        setTextOrEmpty(ethnicityInput, serverTable.getMinzu());
        originalEthnicity = serverTable.getMinzu();
        if (originalEthnicity == null) {
            originalEthnicity = "";
        }
        //显示职业
        if ((TextUtils.isEmpty(serverTable.getJob()) || "null".equals(serverTable.getJob()) || "0".equals(serverTable.getJob())) || getString(R.string.public_unfilled).equals(serverTable.getJob())) {
            // Empty, "null", "0" or the unfilled label all show the unfilled label, and that label
            // is also the baseline for comparison.
            jobText.setText(getString(R.string.public_unfilled));
            originalJob = getString(R.string.public_unfilled);
        } else if (jobOptions[0].equals(serverTable.getJob()) || jobOptions[1].equals(serverTable.getJob()) || jobOptions[2].equals(serverTable.getJob()) || jobOptions[3].equals(serverTable.getJob())) {
            jobText.setText(serverTable.getJob());
            originalJob = serverTable.getJob();
        } else {
            jobText.setText(R.string.others);
            originalJob = getString(R.string.others);
        }
        //显示非惯用手
        if (serverTable.getFeiguanyongshou().equals("1")) {
            // Codes "1" and "2" check the two buttons of the non-dominant-hand group, and "0"
            // clears it.
            feeRadioGroup.check(R.id.rb_feiguanyongzuo);
            feeValue = 1;
        } else if (serverTable.getFeiguanyongshou().equals("2")) {
            feeRadioGroup.check(R.id.rb_feiguanyongyou);
            feeValue = 2;
        } else if (serverTable.getFeiguanyongshou().equals("0")) {
            feeRadioGroup.clearCheck();
            feeValue = 0;
    }
        //显示地址
        if (TextUtils.isEmpty(serverTable.getLocation()) || "null".equals(serverTable.getLocation())) {
            // A missing location shows the input_city prompt and uses the prompt as the baseline.
            // saveData never sends the prompt text as a location.
            locationText.setText(getString(R.string.input_city));
            originalLocation = getString(R.string.input_city);
        } else {
            locationText.setText(serverTable.getLocation());
            originalLocation = serverTable.getLocation();
    }
        //显示地址（详细）
        setTextOrEmpty(addressInput, serverTable.getAddress());
        originalAddress = serverTable.getAddress();
        if (originalAddress == null) {
            originalAddress = "";
        }
        // The button is hidden only if nothing has been flagged as changed.
        if (!healthFileActivity.isGeneralChanged()) {
            healthFileActivity.hideRightButton();
    }
    }

    /** 从服务器获取数据后，填充一般检查表格 */
    public void fillGeneralCheck() {
        if (healthFileActivity.isFinishing()) {
            return;
        }
        // Codes "1" and "2" check yes or no for high-salt diet and for regular exercise, and "0"
        // clears the group.
        if (generalCheckTable != null) {
            //显示高盐饮食
            if (generalCheckTable.getGaoyanyinshi().equals("1")) {
                smokeRadioGroup.check(R.id.rb_gaoyanyes);
                smokeValue = 1;
            } else if (generalCheckTable.getGaoyanyinshi().equals("2")) {
                smokeRadioGroup.check(R.id.rb_gaoyanno);
                smokeValue = 2;
            } else if (generalCheckTable.getGaoyanyinshi().equals("0")) {
                smokeRadioGroup.clearCheck();
                smokeValue = 0;
            }
            //显示经常运动
            if (generalCheckTable.getJingchangyundong().equals("1")) {
                sportRadioGroup.check(R.id.rb_sportyes);
                sportSavedValue = 1;
            } else if (generalCheckTable.getJingchangyundong().equals("2")) {
                sportRadioGroup.check(R.id.rb_sportno);
                sportSavedValue = 2;
            } else if (generalCheckTable.getJingchangyundong().equals("0")) {
                sportRadioGroup.clearCheck();
                sportSavedValue = 0;
    }
            if (!healthFileActivity.isGeneralChanged()) {
                healthFileActivity.hideRightButton();
            }
        }
        // Runs even when generalCheckTable is null, so reaching this method always ends the
        // loading phase.
        initialized = false;
    }

    /** 保存资料 */
    public void saveData() {
        // Does nothing while the host is finishing.
        if (healthFileActivity != null && healthFileActivity.isFinishing()) {
            return;
        }
        // A weight of just "." cannot be sent, so the user gets a toast and nothing is built.
        if (".".equals(weightInput.getText().toString())) {
            DialogUtils.showToast(getActivity(), getString(R.string.user_info_weight_error));
        } else {
            // Each value written to saveTable is also copied into its original* or ...Value field.
            // After the upload, updateSaveState therefore compares against the values just sent.
            saveTable = new YiBanQingKuangTable();
            saveTable.setPid(app.getUserInfo().getPid());
            saveTable.setTs(System.currentTimeMillis());
            saveTable.setXingshi(surnameInput.getText().toString());
            originalSurname = saveTable.getXingshi();
            saveTable.setMingzi(firstnameInput.getText().toString());
            originalFirstname = saveTable.getMingzi();
            app.getUserInfo().setSurname(surnameInput.getText().toString());
            app.getUserInfo().setFirstname(firstnameInput.getText().toString());
            // An unset birth time (0) is sent as 0.
            if (birthTime != 0) {
                saveTable.setBirth(birthTime);
            } else {
                saveTable.setBirth(0);
            }
            originalBirthTime = saveTable.getBirth();
            // A blank height label is sent as "0", the same code fillForm treats as no height.
            if (!TextUtils.isEmpty(heightText.getText().toString())) {
                saveTable.setHeight(heightText.getText().toString());
            } else {
                saveTable.setHeight("0");
            }
            originalHeight = saveTable.getHeight();
            // Weight and waist pass through getFloatValue and getIntValue, so blank becomes "0.0"
            // and "0", and "80." becomes "80".
            saveTable.setWeight(String.valueOf(getFloatValue(weightInput)));
            weightValue = Float.parseFloat(saveTable.getWeight());
            saveTable.setYaowei(String.valueOf(getIntValue(waistInput)));
            waistValue = Integer.parseInt(saveTable.getYaowei());
            saveTable.setJiguan(getTextOrEmpty(nativePlaceInput));
            originalNativePlace = saveTable.getJiguan();
            saveTable.setMinzu(getTextOrEmpty(ethnicityInput));
            originalEthnicity = saveTable.getMinzu();
            saveTable.setJob(jobText.getText().toString());
            originalJob = saveTable.getJob();
            // Sex is read from which icon is selected: female alone gives 108, male alone gives
            // 107, and neither gives 109.
            if (femaleIcon.isSelected() && !maleIcon.isSelected()) {
                saveTable.setSex("108");
                sexCode = 108;

            } else if (!femaleIcon.isSelected() && maleIcon.isSelected()) {
                saveTable.setSex("107");
                sexCode = 107;
            } else if (!femaleIcon.isSelected() && !maleIcon.isSelected()) {
                saveTable.setSex("109");
                sexCode = 109;
                }
            saveTable.setBloodtype(String.valueOf(bloodType));
            bloodValue = bloodType;
            saveTable.setFeiguanyongshou(String.valueOf(feeType));
            feeValue = feeType;
            // The input_city prompt is not sent as a location, and originalLocation stays
            // unchanged in that case.
            if (!getString(R.string.input_city).equals(locationText.getText().toString())) {
                saveTable.setLocation(locationText.getText().toString());
                originalLocation = saveTable.getLocation();
            }
            saveTable.setAddress(addressInput.getText().toString());
            originalAddress = saveTable.getAddress();
            // The upload is sent only for a new profile or when the tab is flagged as changed. The
            // response arrives in onResponse.
            if (serverTable == null || healthFileActivity.isGeneralChanged()) {
                DialogUtils.showLoadingDialog(getActivity(), getString(R.string.public_wait));
                api.uploadBasicInfo(saveTable);
                }
            }
        }

    /** 构建并上传一般检查资料 */
    public void buildUploadTable() {
        // Sends the high-salt diet and regular exercise answers, copying them into the saved
        // values first so later comparisons treat them as stored.
        if (healthFileActivity.isFinishing()) {
            return;
        }
        uploadTable = new YiBanQingKuangTable();
        uploadTable.setPid(app.getUserInfo().getPid());
        uploadTable.setTs(System.currentTimeMillis());
        uploadTable.setGaoyanyinshi(String.valueOf(smokeType));
        smokeValue = smokeType;
        uploadTable.setJingchangyundong(String.valueOf(sportValue));
        sportSavedValue = sportValue;
        // normalizeNumbers rewrites the weight and waist text before the upload. The request is
        // sent only when there is no general-check record yet or the tab is flagged as changed.
        if (generalCheckTable == null || healthFileActivity.isGeneralChanged()) {
            normalizeNumbers();
            api.uploadGeneralSurvey(uploadTable);
        }
    }

    /** 抽取TextView文字 */
    private String getTextOrEmpty(EditText view) {
        // Returns the field text, with empty text as "", so it can be compared with the original*
        // strings.
        String text = view.getText().toString();
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /** 设置TextView文字 */
    private void setTextOrEmpty(EditText view, String text) {
        // After setting non-empty text, the cursor is moved to the end of it.
        if (isEmptyText(text)) {
            view.setText("");
        } else {
            view.setText(text);
            view.setSelection(view.getText().toString().length());
        }
    }

    /** 判断是否为空字符串 */
    private boolean isEmptyText(String text) {
        // True for null or zero-length text.
        return (text == null) || TextUtils.isEmpty(text) || (text.length() == 0);
    }

    /** 设置EditText文本 */
    private void setTextOrBlank(EditText view, String text) {
        // Blanks the field for zero-like text. For example, "0", "0.0" and "." all show an empty
        // field, and "65.5" is shown with the cursor at the end.
        if (isZeroOrEmpty(text)) {
            view.setText("");
        } else {
            view.setText(text);
            view.setSelection(view.getText().toString().length());
        }
    }

    /** 判断字符串是否为0或者为空字符串 */
    private boolean isZeroOrEmpty(String text) {
        // Text without a dot is parsed as an int and text with a dot as a float, so both "0" and
        // "0.00" count as zero. Non-numeric text makes the parse throw NumberFormatException.
        return isEmptyText(text) || ".".equals(text) || (!text.contains(".") && Integer.parseInt(text) == 0) || (text.contains(".") && Float.parseFloat(text) == 0);
    }

    /** 抽取EditText中数字 */
    private int getIntValue(EditText view) {
        // Blank or zero-like text gives 0. A trailing dot is dropped before parsing ("80." gives
        // 80), and other decimals are truncated ("80.7" gives 80).
        String text = view.getText().toString();
        if (isZeroOrEmpty(text) || ".".equals(text)) {
            return 0;
        } else {
            if (text.length() > 1 && text.contains(".") && text.indexOf(".") == text.length() - 1) {
                text = text.substring(0, text.length() - 1);
                return Integer.parseInt(text);
            } else {
                return (int) Float.parseFloat(text);
            }
        }
    }

    /** 抽取EditText中数字 */
    private float getFloatValue(EditText view) {
        // Blank text or a lone "." gives 0; for example, "65.5" gives 65.5f.
        float value;
        if (TextUtils.isEmpty(view.getText().toString()) || ".".equals(view.getText().toString())) {
            value = 0;
        } else {
            value = Float.parseFloat(view.getText().toString());
        }
        return value;
    }

    /** 体重、腰围对Null值的处理 */
    private void normalizeNumbers() {
        // Rewrites the fields in their parsed form. For example, a weight of "65" becomes "65.0",
        // a blank weight stays blank because "0.0" counts as zero, and a waist of "80." becomes
        // "80".
        setTextOrBlank(weightInput, String.valueOf(getFloatValue(weightInput)));
        setTextOrBlank(waistInput, getIntValue(waistInput) + "");
    }
    
    /**
     * Maps each checked id to the code used in the upload tables. clearCheck reports -1, which
     * falls to the last branch: 4 for blood type, 0 for the other groups.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checked) {
        switch (radioGroup.getId()) {
            case R.id.rg_blood_type:
                if (checked == R.id.rd_blood_a) {
                    bloodType = 0;
                } else if (checked == R.id.rd_blood_b) {
                    bloodType = 1;
                } else if (checked == R.id.rd_blood_ab) {
                    bloodType = 2;
                } else if (checked == R.id.rd_blood_o) {
                    bloodType = 3;
                } else {
                    bloodType = 4;
                }
                    if (!initialized) {
                        updateSaveState();
                    }
                    break;
                case R.id.rg_feiguanyongshou:
                    if (checked == R.id.rb_feiguanyongzuo) {
                        feeType = 1;
                    } else if (checked == R.id.rb_feiguanyongyou) {
                        feeType = 2;
                    } else {
                        feeType = 0;
                    }
                    if (!initialized) {
                        updateSaveState();
                    }
                    break;
                case R.id.rg_gaoyanyinshi:
                    if (checked == R.id.rb_gaoyanyes) {
                        this.smokeType = 1;
                    } else if (checked == R.id.rb_gaoyanno) {
                        this.smokeType = 2;
                    } else {
                        this.smokeType = 0;
                    }
                    if (!initialized) {
                        updateSaveState();
                    }
                    break;
                case R.id.rg_sport:
                    if (checked == R.id.rb_sportyes) {
                        sportValue = 1;
                    } else if (checked == R.id.rb_sportno) {
                        sportValue = 2;
                    } else {
                        sportValue = 0;
                    }
                    if (!initialized) {
                        updateSaveState();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Watches one numeric input, weight or waist. It remembers the text from before each change
     * and restores it when the new value is over the limit.
     */
    class RangeTextWatcher implements TextWatcher {

        EditText target;
        int lastLength;
        String previousWeight;
        String previousWaist;

        public RangeTextWatcher(EditText target) {
            this.target = target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before each edit, so lastLength and the previous text describe the state that a
            // rejected edit returns to.
            lastLength = s.length();
            if (target.getId() == R.id.et_yibanqingkuang_weight) {
                previousWeight = s.toString();
        }
            if (target.getId() == R.id.et_yibanqingkuang_yaowei) {
                previousWaist = s.toString();
    }
}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            switch (target.getId()) {
                case R.id.et_yibanqingkuang_weight:
                    // The limit is checked only when the length changed. For example, typing "1"
                    // after "200" gives "2001", which is over 200, so a toast is shown and "200"
                    // is restored.
                    if (Math.abs(lastLength - s.toString().length()) >= 1) {
                        if (s.toString().length() > 0 && !".".equals(s.toString()) && Float.parseFloat(s.toString()) > 200) {
                            DialogUtils.showToast(getActivity(), getString(R.string.weight_should_not_exceed_200kg));
                            target.setText(previousWeight);
                            target.setSelection(target.getText().toString().length());
                        }
                    }
                    // Keeps at most one decimal place. For example, "65.37" has the dot at index 2
                    // and gap 3, so delete(4, 5) leaves "65.3"; with "65.3" the delete range is
                    // empty.
                    if (s.toString().contains(".")) {
                        int index = s.toString().indexOf(".");
                        int gap = s.toString().length() - index;
                        if (gap > 1) {
                            s.delete(index + 2, index + gap);
                        }
                    }
                    // Both watched fields update the changed state only after loading has
                    // finished.
                    if (!initialized) {
                        updateSaveState();
                    }
                    break;
                case R.id.et_yibanqingkuang_yaowei:
                    if (Math.abs(lastLength - s.toString().length()) >= 1) {
                        // The waist is parsed as a whole number, and values over 250 are replaced
                        // by the previous text, with the cursor moved to the end.
                        if (s.toString().length() != 0 && Integer.parseInt(s.toString()) > 250) {
                            DialogUtils.showToast(getActivity(), getString(R.string.waist_should_not_exceed_200kg));
                            target.setText(previousWaist);
                            target.setSelection(target.getText().toString().length());
                        }
                    }
                    if (!initialized) {
                        updateSaveState();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
