/*
 * Collects the profile a new account fills in after sign-up, checks it, sends it to the server,
 * then logs in and opens the main screen. The account, password and pid arrive as Intent extras.
 * Widgets and picker dialogs write their choices into fields such as sex, bloodType, birthday,
 * height and photoPath, which submitUserInfo packs into a UserInfo once checkInput passes. A saved
 * profile makes onResponse start a login through LoginController, and a success sign in onResult
 * uploads the head photo, opens an IM session and moves on to MainActivity. The avatar goes
 * through a permission request, then the camera or gallery, a square crop in ClipImageActivity and
 * updateHeadImage, linked by request codes 0 to 3 in onActivityResult.
 */
package com.draralor.vitaphone.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.activity.friends.ChooseCityActivity;
import com.draralor.vitaphone.activity.friends.util.PhotoCapture;
import com.draralor.vitaphone.activity.utils.ClipImageActivity;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.ResponseMessages;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.dialog.UploadPhotoDialog;
import com.draralor.vitaphone.dialog.WheelDialog;
import com.draralor.vitaphone.measure.LoginController;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.FileUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.util.StripSymbolsWatcher;
import com.draralor.vitaphone.util.UriUtils;
import com.draralor.vitaphone.util.UserUtils;
import com.draralor.vitaphone.views.wheel.ArrayWheelAdapter;
import com.draralor.vitaphone.views.wheel.DatePickerWheel;
import com.draralor.vitaphone.views.wheel.ScreenSize;
import com.draralor.vitaphone.views.wheel.WheelView;
import com.bravitec.app.util.AppVersionUtil;
import com.bravitec.app.support.Logger;
import com.bravitec.app.support.Md5Utils;
import com.lordavik.im.chat.IMManager;
import com.lordavik.im.chat.session.SessionCallback;

import java.io.File;
import java.util.Calendar;

/**
 * 注册完善个人信息
 */
public class RegisterUserInfoActivity extends BaseTitleActivity implements OnClickListener, OnCheckedChangeListener, ResponseCallback, LoginController.LoginListener, PermissionUtil.PermissionCallback {

    private static final String                TAG               = RegisterUserInfoActivity.class.getSimpleName();
    private ImageView                          headImage;                                                                         // 头像
    private EditText                           surnameEdit;                                                                       // 姓
    private EditText                           nameEdit;                                                                          // 名
    private EditText                           phoneEdit;                                                                         // 手机号
    private EditText                           emailEdit;                                                                         // 邮箱
    private RadioGroup                         sexGroup;                                                                          // 性别
    private RadioGroup                         bloodTypeGroup;                                                                    // 血型
    private Button                             birthdayButton;                                                                    // 生日
    private EditText                           weightEdit;                                                                        // 体重
    private Button                             heightButton;                                                                      // 身高
    private Button                             birthdayButtonCity;                                                                // 城市
    private EditText                           streetEdit;                                                                        // 街道
    private Button                             registerButton;                                                                    // 注册
    private UploadPhotoDialog                  photoDialog;                                                                       // 更换头像
    private WheelDialog                        birthdayDialog;                                                                    // 生日
    private WheelDialog                        heightDialog;                                                                      // 身高
    private UploadRequest                      userInfoRequest;                                                                   // 提交用户信息请求
    private LoginController                    updateHelper;                                                                      // 更新登录状态

    private String                             account;                                                                           // 帐号
    private String                             password;                                                                          // 密码
    private String                             sex;                                                                               // 性别
    /**
     * -1 means no blood type has been chosen, and onCheckedChanged replaces it with 0 to 3.
     * checkInput does not require a choice, so submitUserInfo can send it while it is still -1.
     */
    private int                                bloodType         = -1;                                                  // 血型
    /**
     * Birth date in epoch milliseconds, taken from DatePickerWheel.getTimeMillis. It stays 0 until
     * a date is confirmed, so birthdaySet, not this value, tells whether one was chosen.
     */
    private long                               birthday;                                                                          // 生日
    /**
     * Height in centimetres, held as one of the heightItems labels such as "172". It is null until
     * the height picker is confirmed, and checkInput rejects that.
     */
    private String                             height;                                                                            // 身高
    private boolean                            birthdaySet;                                                                       // 是否设置了生日
    /**
     * Wheel labels "50" to "300", filled once in initData, so an item's index is its height minus
     * 50.
     */
    private String[]                           heightItems;
    /**
     * Read from the launching Intent and parsed with Long.parseLong in submitUserInfo, so it must
     * hold a decimal number. It is also passed to the photo upload in onResult.
     */
    private String                             pid;                                                                               // pid

    /**
     * Points at the account-named file while the avatar is being picked and cropped.
     * updateHeadImage then switches it to the temp.jpg copy, which is the path onResult uploads.
     */
    private String                             photoPath;                                                                         // 图片保存路径

    /**
     * Built in takePhoto around the account-named file and used there to create the camera Intent.
     */
    private PhotoCapture                       photoCapturer;
    /**
     * Application object whose current user supplies the aid that forms the IM user name in
     * onResult.
     */
    private VitaPhoneApplication               app;

    private void initTitle() {
        setTitleBarBackgroundResource(R.drawable.bg_register_title);
        setTitle(R.string.complete_user);
    }

    /**
     * Sets the title bar first, then the layout. initData reads the extras and builds the request
     * helpers before initViews binds the widgets and dialogs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        setContentView(R.layout.activity_register_user_info);
        initData();
        initViews();
    }

    // 初始化数据
    private void initData() {
        Intent intent = getIntent();
        // The account names the avatar file and is used for login. The password is sent with the
        // profile, used for login, and hashed for the IM session.
        account = intent.getStringExtra("account");
        password = intent.getStringExtra("password");
        pid = intent.getStringExtra("pid");

        userInfoRequest = new UploadRequest(this);
        updateHelper = new LoginController(this, this);
        app = (VitaPhoneApplication) getApplication();
        // 251 entries cover 50 to 300 cm inclusive: index 0 holds "50" and index 250 holds "300".
        heightItems = new String[251];
        for (int i = 0; i < heightItems.length; i++) {
            heightItems[i] = "" + (i + 50);
        }
    }

    // 初始化界面
    private void initViews() {
        headImage = (ImageView) findViewById(R.id.iv_user_head);
        headImage.setOnClickListener(RegisterUserInfoActivity.this);
        surnameEdit = (EditText) findViewById(R.id.et_surname);
        nameEdit = (EditText) findViewById(R.id.et_name);

        // Each name field gets its own StripSymbolsWatcher bound to that same field.
        surnameEdit.addTextChangedListener(new StripSymbolsWatcher(surnameEdit));
        nameEdit.addTextChangedListener(new StripSymbolsWatcher(nameEdit));

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        emailEdit = (EditText) findViewById(R.id.et_email);
        sexGroup = (RadioGroup) findViewById(R.id.rg_register_sex);
        sexGroup.setOnCheckedChangeListener(RegisterUserInfoActivity.this);
        bloodTypeGroup = (RadioGroup) findViewById(R.id.rg_register_boold_type);
        bloodTypeGroup.setOnCheckedChangeListener(RegisterUserInfoActivity.this);
        birthdayButton = (Button) findViewById(R.id.btn_birthday);
        birthdayButton.setOnClickListener(RegisterUserInfoActivity.this);
        weightEdit = (EditText) findViewById(R.id.et_weight);
        heightButton = (Button) findViewById(R.id.btn_height);
        heightButton.setOnClickListener(RegisterUserInfoActivity.this);

        // This button shows the chosen city. submitUserInfo uses its text as the location unless
        // it still equals the input_city string.
        birthdayButtonCity = (Button) findViewById(R.id.btn_city);
        birthdayButtonCity.setOnClickListener(this);
        streetEdit = (EditText) findViewById(R.id.et_street);

        registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(RegisterUserInfoActivity.this);

        // 初始化更换头像对话框
        photoDialog = new UploadPhotoDialog(this);
        // Each dialog is created once with its layout. The picker methods look up the views inside
        // that layout every time they open.
        photoDialog.setContentView(R.layout.dialog_upload_photo_select);

        // 初始化选择生日对话框
        birthdayDialog = new WheelDialog(this);
        birthdayDialog.setContentView(R.layout.dialog_register_birthday);

        // 初始化选择身高对话框
        heightDialog = new WheelDialog(this);
        heightDialog.setContentView(R.layout.show_height);

        // Keeps the weight at no more than 200 and at most one decimal digit. It uses the text
        // captured just before each edit to undo an edit that goes over.
        weightEdit.addTextChangedListener(new TextWatcher() {

            int    beforeLength;
            String temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot taken before the edit. Below, the length detects a real change and the
                // text restores the old value.
                beforeLength = s.length();
                temp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 体重不能超过200kg
                if (Math.abs(beforeLength - s.toString().length()) >= 1 && s.toString().length() > 0
                                && !".".equals(s.toString())) {
                    // The check runs only when the length changed and the text is neither empty
                    // nor a lone dot, both of which parseFloat would reject. Example: typing "5"
                    // after "20" gives "205", which is over 200, so a toast shows and "20" is put
                    // back.
                    if (Float.parseFloat(s.toString()) > 200) {
                        DialogUtils.showToast(RegisterUserInfoActivity.this,
                                        getString(R.string.weight_should_not_exceed_200kg));
                        // Restoring the old text runs this watcher again. The cursor is then moved
                        // to the end of the restored text.
                        weightEdit.setText(temp);
                        weightEdit.setSelection(weightEdit.getText().toString().length());
                    }
                }

                // 判断小数点后一位
                if (s.toString().contains(".")) {
                    // length counts the dot plus every character after it, and anything past the
                    // first decimal digit is deleted. Example: "65.37" has its dot at index 2 and
                    // length 3, so delete(4, 5) leaves "65.3". For "65.3" the range is empty and
                    // nothing changes.
                    int index = s.toString().indexOf(".");
                    int length = s.toString().length() - index;
                    if (length > 1) {
                        s.delete(index + 2, index + length);
                    }
                }

            }
        });

        surnameEdit.setFocusable(true);
        // The form opens with the cursor in the surname field.
        surnameEdit.requestFocus();

    }

    // 发起注册请求

    private void submitUserInfo() {
        // Reads every field without further checks, so checkInput must run first. Email and street
        // are sent as typed, even when empty.
        String surname = surnameEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String weight = weightEdit.getText().toString();
        String city = birthdayButtonCity.getText().toString();
        String street = streetEdit.getText().toString();

        UserInfo userInfo = new UserInfo();
        userInfo.setFirstname(name);
        userInfo.setSurname(surname);
        userInfo.setPassword(password);
        userInfo.setSex(sex);
        userInfo.setBirthdate(birthday);
        userInfo.setHeight(height);
        Logger.info(TAG, "booldType = " + bloodType);
        // Sent as text, so a blood type never chosen goes out as "-1".
        userInfo.setBloodtype(bloodType + "");
        userInfo.setWeight(weight);
        // A pid that is not a decimal number makes Long.parseLong throw here, before any request
        // is sent.
        userInfo.setPid(Long.parseLong(pid));
        userInfo.setPhone(phone);
        userInfo.setEmail(email);
        // The location is set only after ChooseCityActivity has replaced the placeholder text.
        // While the button still shows input_city, no location is sent.
        if (!getString(R.string.input_city).equals(city)) {
            userInfo.setLocation(city);
        }
        userInfo.setAddress(street);
        String deviceId = AppVersionUtil.getDeviceId(this);
        // An empty device id is replaced by a fixed fallback string, so this field is never sent
        // blank.
        userInfo.setDeviceId(TextUtils.isEmpty(deviceId) ? "88888888888888" : deviceId);

        // The result comes back in onResponse under the updata_userinfo sign. This loading
        // dialog stays up until a failure path or the IM login callback dismisses it.
        userInfoRequest.updateUserInfo(userInfo);
        DialogUtils.showLoadingDialog(this, "注册中...");
    }

    // 检查输入
    private boolean checkInput() {
        // Checks run in a fixed order, and only the first failure is shown as a toast before
        // returning false. The result is true only when every check passes. Email and blood type
        // are not checked here.
        String surname = surnameEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String weight = weightEdit.getText().toString();
        String phone = phoneEdit.getText().toString();

        if (TextUtils.isEmpty(surname)) {
            DialogUtils.showToast(RegisterUserInfoActivity.this,
                            getString(R.string.user_info_surname_null));
        }
        else if (TextUtils.isEmpty(name)) {
            DialogUtils.showToast(RegisterUserInfoActivity.this, getString(R.string.user_info_name_null));
        }
        else if (TextUtils.isEmpty(sex)) {
            DialogUtils.showToast(RegisterUserInfoActivity.this, getString(R.string.user_info_sex_null));
        }
        else if (!birthdaySet) {
            DialogUtils.showToast(RegisterUserInfoActivity.this,
                            getString(R.string.user_info_birthday_null));
        }
        else if (TextUtils.isEmpty(height)) {
            DialogUtils.showToast(RegisterUserInfoActivity.this, getString(R.string.user_info_height_null));
        }
        else if (TextUtils.isEmpty(weight)) {
            DialogUtils.showToast(RegisterUserInfoActivity.this,
                            getResources().getString(R.string.user_info_weight_null));
        }
        else if ("null".equals(weight) || ".".equals(weight)) {
            // Catches a weight of a lone dot, which the weight watcher lets through, and the
            // literal word "null".
            DialogUtils.showToast(RegisterUserInfoActivity.this, getString(R.string.user_info_weight_error));
        }
        else if(!TextUtils.isEmpty(phone) && !NetworkUtils.isMobileNumber(phone)){
            // Phone is optional, but text that is entered must pass NetworkUtils.isMobileNumber.
            DialogUtils.showToast(RegisterUserInfoActivity.this, getString(R.string.user_info_phone_form_error));
        }
        else {
            return true;
        }

        return false;
    }

    // 显示选择照片对话框
    private void showPhotoDialog() {
        // The two options only request permissions here. The camera or gallery opens later, from
        // onGranted or onRequestPermissionsResult, and the dialog is closed when one of them
        // starts.
        TextView photographTextView = (TextView) photoDialog.getContentLayout().findViewById(R.id.tv_photograph);
        TextView selectPhotoTextView = (TextView) photoDialog.getContentLayout().findViewById(R.id.tv_select_photo);
        TextView cancelTextView = (TextView) photoDialog.getContentLayout().findViewById(R.id.tv_cancel);
        photoDialog.show();
        photographTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Code 201 marks the camera option, which onGranted maps to takePhoto.
                PermissionUtil.requestPermission(RegisterUserInfoActivity.this, 201, RegisterUserInfoActivity.this);

            }
        });
        selectPhotoTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Code 202 marks the gallery option, which onGranted maps to pickPhotoFromGallery.
                PermissionUtil.requestPermission(RegisterUserInfoActivity.this, 202, RegisterUserInfoActivity.this);
            }

        });
        cancelTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                photoDialog.cancel();
            }
        });
    }

    // 选择照片
    private void pickPhotoFromGallery() {
        // Opens a content picker limited to images. The reply reaches onActivityResult under
        // request code 0, where the picked Uri is copied to the account-named file before
        // cropping.
        Intent intent = new Intent();

        intent.setType("image/*");

        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(intent, 0);
        // The choice dialog is closed as soon as the picker has been started.
        photoDialog.cancel();
    }

    // 拍照
    private void takePhoto() {
        // Creates the photo folder if it is missing and names the shot after the account.
        // onActivityResult code 1 hands that same path to the cropper, which is how the camera
        // output is found.
        String imagePath = getResources().getString(R.string.save_user_photo_path);
        File file = new File(imagePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        imagePath = imagePath + account + ".jpg";
        photoCapturer = new PhotoCapture(imagePath);
        Intent intent = photoCapturer.createCameraIntent(this);
        // The result comes back to onActivityResult under request code 1.
        startActivityForResult(intent, 1);

        photoDialog.cancel();
    }

    private void showBirthdayPicker() {
        ScreenSize screenSize = new ScreenSize(this);
        // A new DatePickerWheel is built on the dialog layout each time it opens. It is seeded
        // from birthday, so before any pick it starts on the epoch date in the device time zone.
        final DatePickerWheel datePicker = new DatePickerWheel(birthdayDialog.getContentLayout(), true);
        datePicker.screenHeight = screenSize.getHeight();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(birthday);
        // Calendar.MONTH is zero-based and is passed to setupDate unchanged.
        datePicker.setupDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

        birthdayDialog.show();
        // Listeners are set again on every opening. Each one replaces the listener from the
        // previous opening, since a view keeps a single click listener.
        Button cancelButton = (Button) birthdayDialog.getContentLayout().findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                birthdayDialog.cancel();
            }
        });
        Button submitButton = (Button) birthdayDialog.getContentLayout().findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming stores the date and sets birthdaySet, which checkInput requires.
                // Cancelling leaves both untouched.
                birthdayDialog.cancel();
                birthdaySet = true;
                birthday = datePicker.getTimeMillis();
                birthdayButton.setText(datePicker.getDate());
                birthdayButton.setTextColor(getResources().getColor(R.color.text_color_3));
            }
        });
    }

    private void showHeightPicker() {

        final WheelView heightWV = (WheelView) heightDialog.getContentLayout().findViewById(R.id.height);
        // Five rows are visible, and the wheel wraps from 300 back to 50.
        heightWV.setVisibleItems(5);
        heightWV.setCyclic(true);
        // Text size scales with screen height. For example, on a 1920 px tall screen
        // onePercentHeight is 19, giving a text size of 57 and a selected value size of 60.
        int onePercentHeight = new ScreenSize(this).getHeight() / 100;
        heightWV.textSize = onePercentHeight * 3;
        heightWV.selectedTextSize = heightWV.textSize + 3;
        heightWV.setAdapter(new ArrayWheelAdapter<String>(heightItems));

        // Starts on 160 cm when no height is chosen yet, or else on the chosen height. The index
        // is the height minus 50, so 160 selects item 110 and 175 selects item 125.
        int selectPosition = 0;
        if (TextUtils.isEmpty(height)) {
            selectPosition = Integer.parseInt("160");
        }
        else {
            selectPosition = Integer.parseInt(height);
        }

        heightWV.setCurrentItem(selectPosition - 50);

        heightDialog.show();
        Button cancelButton = (Button) heightDialog.getContentLayout().findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                heightDialog.cancel();
            }
        });
        Button submitButton = (Button) heightDialog.getContentLayout().findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                heightDialog.cancel();
                int currentItem = heightWV.getCurrentItem();
                // The selected index reads its label straight from heightItems, so height is
                // always one of those labels.
                height = heightItems[currentItem];
                heightButton.setText(height + " cm");
                heightButton.setTextColor(getResources().getColor(R.color.text_color_3));
            }
        });
    }

    // 更新头像显示
    private void updateHeadImage() {
        // Runs after the crop returns. It copies the cropped account-named file to temp.jpg in the
        // same folder, shows the cropped image, and then points photoPath at the copy.
        String temPhotoPath = getString(R.string.save_user_photo_path) + "temp.jpg";
        FileUtils.copyFile(photoPath, temPhotoPath);
        Bitmap headBitmap = NetworkUtils.loadBitmap(photoPath);

        headImage.setImageBitmap(headBitmap);
        photoPath = temPhotoPath;

    }

    @Override
    public void onResult(int responseSign, Object response, int typeSign) {
        // Sign 0 means success. The head photo upload starts without waiting for its reply, then
        // an IM session opens with the huanxin string plus the user's aid as the name and the
        // lowercase MD5 hex of the password.
        if (responseSign == 0) {
            userInfoRequest.uploadPhoto(pid,photoPath);
            String userName = "";
            userName = getString(R.string.huanxin) + app.getUserInfo().getAid();
            String pwd = Md5Utils.md5(password).toLowerCase();
            // Both outcomes dismiss the loading dialog shown by submitUserInfo, record the IM
            // login state, and replace this screen with MainActivity. Only success also registers
            // the IM data listener, so the flow finishes even when the session fails.
            IMManager.getInstance().createSession(userName,pwd,new SessionCallback() {
                @Override
                public void onSuccess() {
                    DialogUtils.dismissLoadingDialog();
                    IMManager.getInstance().registerDataListener();
                    UserUtils.setImLoggedIn(true);
                    startActivity(new Intent(RegisterUserInfoActivity.this,MainActivity.class));
                    finish();
                }

                @Override
                public void onError(int code, String message) {
                    DialogUtils.dismissLoadingDialog();
                    UserUtils.setImLoggedIn(false);
                    startActivity(new Intent(RegisterUserInfoActivity.this,MainActivity.class));
                    finish();
                }
            });
        }
        else {
            // Any other sign ends the flow here and leaves the form open for another try. The
            // response is cast to String to look up the message shown in the toast.
            DialogUtils.dismissLoadingDialog();
            DialogUtils.showToast(this, ResponseMessages.getErrorMessage(responseSign, (String) response));
        }
    }


    @Override
    public void onResponse(int responseSign, Object response, int typeSign, int position) {
        // Only the profile update reply is handled here; replies of any other type are ignored.
        if (typeSign == R.string.updata_userinfo) {

            if (responseSign == 0) {
                // A saved profile leads to a login with the stored account and password, and the
                // loading dialog stays up during it.
                updateHelper.login(account,password);
            }
            else {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(this, ResponseMessages.getErrorMessage(responseSign, (String) response));
            }
        }
    }

    // 点击监听
    @Override
    public void onClick(View view) {

        // One handler serves every view bound to it in initViews, telling them apart by id.
        switch (view.getId()) {

        // 如果用户点击的是头像
            case R.id.iv_user_head:
                showPhotoDialog();
                break;

            // 注册
            case R.id.btn_register:
                // Submits only after checkInput passes; a failed check has already shown its
                // toast.
                if (checkInput()) {
                    submitUserInfo();
                }
                break;
            case R.id.btn_birthday:
                showBirthdayPicker();
                break;

            case R.id.btn_height:
                showHeightPicker();
                break;
            case R.id.btn_city: {
                // Opens the city chooser with a from extra of 1. The chosen city and street return
                // in onActivityResult under request code 3.
                Intent intent = new Intent(this, ChooseCityActivity.class);
                intent.putExtra("from", 1);
                startActivityForResult(intent, 3);
            }
                break;
            default:
                break;
        }

    }

    // startActivityForResult返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 如果用户未取消操作
        if (resultCode != RESULT_CANCELED) {
            // Every non-cancelled result first makes sure the photo folder exists, including the
            // city result.
            String imagePath = getResources().getString(R.string.save_user_photo_path);
            File file = new File(imagePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            switch (requestCode) {
            // 如果是相册
                case 0:
                    // The picked image is copied into the account-named file so the cropper works
                    // on a local copy. If the copy produced no file, the flow stops without a
                    // message.
                    photoPath = imagePath + account + ".jpg";
                    String uri = UriUtils.getPathFromUri(this, intent.getData());
                    FileUtils.copyFile(uri, photoPath);
                    File picFile = new File(photoPath);
                    if (!picFile.exists()) {
                        break;
                    }
                    // The crop is square (1:1) and writes over its own input. The result comes
                    // back as request code 2.
                    ClipImageActivity.prepare().aspectX(1).aspectY(1).inputPath(photoPath).outputPath(photoPath)
                    .startForResult(this, 2);
                    break;
                // 拍照
                case 1:
                    // takePhoto told the camera to write to this same path, so the shot is cropped
                    // in place just like a gallery pick.
                    photoPath = imagePath + account + ".jpg";

                    ClipImageActivity.prepare().aspectX(1).aspectY(1).inputPath(photoPath).outputPath(photoPath)
                                    .startForResult(this, 2);
                    break;
                // 更换头像
                case 2:
                    // The crop has finished, so the new avatar is shown and its copy becomes the
                    // upload path.
                    updateHeadImage();
                    break;

                case 3:
                    // A value that is empty or the literal text "null" is ignored, and the current
                    // city or street stays as it was.
                    String city = intent.getStringExtra("city_info");
                    String street = intent.getStringExtra("street_info");
                    if (!TextUtils.isEmpty(city) && !"null".equals(city)) {
                        if (birthdayButtonCity != null) {
                            birthdayButtonCity.setText(city);

                        }
                    }
                    if (!TextUtils.isEmpty(street) && !"null".equals(street)) {
                        if (streetEdit != null) {
                            streetEdit.setText(street);

                        }
                    }

                    break;
                default:
                    break;
            }

        }
        // The base class receives every result, whether cancelled or not.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        // Both radio groups share this listener, and the group id decides which field is set. Sex
        // is stored as the code "107" for male and "108" for female. An id that matches no button
        // leaves the field as it was.
        Logger.info(TAG, "group.getId()= " + radioGroup.getId() + " /checkedId = " + checkId);
        switch (radioGroup.getId()) {
            case R.id.rg_register_sex:
                if (checkId == R.id.rb_male) {
                    sex = "107";
                }
                else if (checkId == R.id.rb_female) {
                    sex = "108";
                }
                break;

            case R.id.rg_register_boold_type:
                // A, B, AB and O map to 0, 1, 2 and 3, the values sent as the blood type.
                if (checkId == R.id.rb_type_A) {
                    bloodType = 0;
                }
                else if (checkId == R.id.rb_type_B) {
                    bloodType = 1;
                }
                else if (checkId == R.id.rb_type_AB) {
                    bloodType = 2;
                }
                else if (checkId == R.id.rb_type_O) {
                    bloodType = 3;
                }

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles permission replies from the system for codes 203 and 202; any other code does
        // nothing.
        switch (requestCode) {

            // 请求相册
            case 203: {
                // Code 203 reads only the first result and opens the gallery when it is granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhotoFromGallery();
                } else {
                    // On refusal, a dialog that cannot be cancelled explains the refusal. Its
                    // positive button opens this app's details page in system settings, and its
                    // negative button just closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.get_storage_permission_failed)
                                    .setTitle(R.string.get_permission_failed)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.go_to_authorise, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent goAuthorise = new Intent().setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                                                            .setData(Uri.fromParts("package", RegisterUserInfoActivity.this.getPackageName(), null));
                                            startActivity(goAuthorise);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    builder.create().show();

                }
                break;
            }

            // 请求拍照
            case 202: {
                // Code 202 opens the camera only when the first two results are both granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                                ) {
                    takePhoto();
                } else {
                    // The refusal dialog matches the gallery one, with the camera and storage
                    // message.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.get_camera_storage_permission_failed)
                                    .setTitle(R.string.get_permission_failed)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.go_to_authorise, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent goAuthorise = new Intent().setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                                                            .setData(Uri.fromParts("package", RegisterUserInfoActivity.this.getPackageName(), null));
                                            startActivity(goAuthorise);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    builder.create().show();
                }


                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onGranted(int requestCode) {
        // This callback was passed to PermissionUtil.requestPermission in showPhotoDialog. Its
        // codes match that dialog's options: 202 opens the gallery and 201 the camera.
        switch (requestCode) {

            // 请求相册
            case 202: {
                pickPhotoFromGallery();

                break;
            }

            // 请求拍照
            case 201: {
                takePhoto();
                break;
            }

            default:
                break;
        }
    }

    /**
     * A denial does nothing here. The photo dialog stays open, since only its cancel option or the
     * start of the camera or gallery closes it.
     */
    @Override
    public void onDenied(int requestCode) {

    }
}
