/*
 * Lets the signed-in user edit profile fields and a head photo, then sends changes to the server.
 * onCreate reads the FLAG extra, builds the views and fills them from the application's stored
 * UserInfo. A non-empty FLAG hides the optional rows, skips the blood type check, traps back with
 * an exit dialog and opens MainActivity after saving. The register button runs validateForm, which
 * snapshots the widgets and sets infoChanged; a changed photo uploads first and its response
 * chains into submitUserInfo. Only a successful update response writes the values into the stored
 * UserInfo and closes the screen.
 */
package com.draralor.vitaphone.activity.archives;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.ResponseMessages;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.activity.friends.ChooseCityActivity;
import com.draralor.vitaphone.activity.friends.util.PhotoCapture;
import com.draralor.vitaphone.activity.utils.ClipImageActivity;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.dialog.UploadPhotoDialog;
import com.draralor.vitaphone.dialog.WheelDialog;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.draralor.vitaphone.permission.PermissionUtil.PermissionCallback;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.FileUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.util.StripSymbolsWatcher;
import com.draralor.vitaphone.util.UriUtils;
import com.draralor.vitaphone.views.wheel.ArrayWheelAdapter;
import com.draralor.vitaphone.views.wheel.DatePickerWheel;
import com.draralor.vitaphone.views.wheel.ScreenSize;
import com.draralor.vitaphone.views.wheel.WheelView;
import com.bravitec.app.util.AppVersionUtil;
import com.bravitec.app.support.Logger;

import java.io.File;
import java.util.Calendar;

/**
 * Acts as its own listener for clicks, radio groups, server responses and permission results, so
 * every callback below reads and writes the same fields.
 */
public class UpdateUserInfoActivity extends BaseTitleActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ResponseCallback, PermissionCallback {

    private final String tag = UpdateUserInfoActivity.class.getSimpleName();

    private ImageView headImage;

    private String account;
    /**
     * Birthday in epoch milliseconds. It comes from the stored profile, seeds the date wheel, and
     * is replaced when the wheel is confirmed.
     */
    private long birthdate;
    /**
     * -1 means no blood type chosen. onCheckedChanged stores 0 to 3 for the rd_blood_a,
     * rd_blood_b, rd_blood_ab and rd_blood_o buttons, the same codes loadUserInfo maps back from
     * the stored string.
     */
    private int bloodType = -1;
    /**
     * "107" for the rd_sex_m button and "108" for the other button. It stays null until a sex
     * button is checked, which validateForm treats as missing.
     */
    private String sexCode;
    /**
     * Local file of the head photo. It first holds the account-named image that is cropped in
     * place, then the temp.jpg copy made by showCroppedPhoto, which is what gets uploaded.
     */
    private String photoPath;
    private boolean infoChanged; // 用户信息是否有更改
    private boolean birthdayChanged; // 生日是否有更改
    private boolean photoChanged; // 头像是否有更改
    /**
     * Value of the FLAG intent extra; any non-empty value switches the screen to completion mode.
     */
    private String entryFlag;

    private EditText surnameEdit;
    private EditText firstNameEdit;
    private RadioGroup sexGroup;
    private RadioGroup bloodTypeGroup;
    private Button birthdayButton;
    private EditText weightEdit;
    private Button heightButton;
    private Button cityButton;
    private Button registerButton;

    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText streetEdit;

    /**
     * Fresh object sent to the server. loadUserInfo gives it only the pid, and submitUserInfo
     * fills in the rest.
     */
    private UserInfo editedUserInfo;
    private WheelDialog birthdayDialog;
    private WheelDialog heightDialog;
    private UploadRequest userInfoPresenter;
    private UploadPhotoDialog photoSelectDialog;
    private PhotoCapture takePhotoHelper;
    private VitaPhoneApplication app;

    /**
     * These strings are snapshots of the widgets taken by validateForm and reused by
     * submitUserInfo and saveUserInfoLocally, so they are only current after a validation run.
     */
    String surname;
    String firstName;
    String birthdayText;
    String weight;
    /**
     * Selected height in centimetres as text, null until one is loaded or picked. The height
     * button text alone is not enough to pass validation.
     */
    private String heightValue;
    /**
     * Wheel items "80" to "300", built in loadUserInfo.
     */
    private String[] heightOptions;
    String heightText;
    String city;
    String phone;
    String email;
    String street;

    @SuppressLint("ResourceAsColor")
    private void initTitle() {

        // A missing or empty FLAG means a plain edit; otherwise the completion title is shown.
        if (TextUtils.isEmpty(entryFlag)) {
            setTitle(R.string.user_info_update_title);
        } else {
            setTitle(R.string.complete_user);
        }
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void initViews() {
        headImage = (ImageView) findViewById(R.id.iv_user_head);
        headImage.setOnClickListener(this);

        surnameEdit = (EditText) findViewById(R.id.et_surname);
        firstNameEdit = (EditText) findViewById(R.id.et_name);
        // Both name fields filter their input through StripSymbolsWatcher as the user types.
        surnameEdit.addTextChangedListener(new StripSymbolsWatcher(surnameEdit));
        firstNameEdit.addTextChangedListener(new StripSymbolsWatcher(firstNameEdit));

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        emailEdit = (EditText) findViewById(R.id.et_email);

        sexGroup = (RadioGroup) findViewById(R.id.rg_register_sex);
        sexGroup.setOnCheckedChangeListener(this);
        bloodTypeGroup = (RadioGroup) findViewById(R.id.rg_register_boold_type);
        bloodTypeGroup.setOnCheckedChangeListener(this);

        birthdayButton = (Button) findViewById(R.id.btn_birthday);
        birthdayButton.setOnClickListener(this);
        weightEdit = (EditText) findViewById(R.id.et_weight);
        heightButton = (Button) findViewById(R.id.btn_height);
        heightButton.setOnClickListener(this);
        cityButton = (Button) findViewById(R.id.btn_city);
        cityButton.setOnClickListener(this);
        streetEdit = (EditText) findViewById(R.id.et_street);
        registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);

        // The dialogs are created once here and reused; each show method rebinds its buttons every
        // time the dialog opens.
        photoSelectDialog = new UploadPhotoDialog(this);
        photoSelectDialog.setContentView(R.layout.dialog_upload_photo_select);

        birthdayDialog = new WheelDialog(this);
        birthdayDialog.setContentView(R.layout.dialog_register_birthday);
        heightDialog = new WheelDialog(this);
        heightDialog.setContentView(R.layout.show_height);

        // Caps the weight at 200 and keeps at most one digit after the decimal point, restoring
        // the previous text when the cap is exceeded.
        weightEdit.addTextChangedListener(new TextWatcher() {
            int beforeLength;
            String beforeText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                beforeLength = s.length();
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cap is checked only when the length changed and the text is not a lone ".".
                // For example, typing "5" after "20" gives 205 > 200, so "20" is put back and the
                // cursor moved to its end.
                if (Math.abs(beforeLength - s.toString().length()) >= 1
                        && s.toString().length() > 0 && !".".equals(s.toString())) {
                    if (Float.parseFloat(s.toString()) > 200) {
                        DialogUtils.showToast(UpdateUserInfoActivity.this, getString(R.string.weight_should_not_exceed_200kg));
                        // setText fires this watcher again, this time with the restored text.
                        weightEdit.setText(beforeText);
                        weightEdit.setSelection(weightEdit.getText().toString().length());
                    }
                }
                // 小数点后只保留一位
                if (s.toString().contains(".")) {
                    // Example: for "65.37" index is 2 and len is 3, so delete(4, 5) leaves "65.3".
                    // For "65." len is 1, so nothing is cut.
                    int index = s.toString().indexOf(".");
                    int len = s.toString().length() - index;
                    if (len > 1) {
                        s.delete(index + 2, index + len);
                    }
                }
            }
        });
        surnameEdit.setFocusable(true);
        surnameEdit.requestFocus();

        // Hidden rows are still filled by loadUserInfo and still read by validateForm, so their
        // stored values are sent back unchanged.
        if (!TextUtils.isEmpty(entryFlag)) {
            findViewById(R.id.ll_boold_type).setVisibility(View.GONE);
            findViewById(R.id.ll_phone).setVisibility(View.GONE);
            findViewById(R.id.ll_email).setVisibility(View.GONE);
            findViewById(R.id.ll_city).setVisibility(View.GONE);
            findViewById(R.id.ll_street).setVisibility(View.GONE);
        }
    }

    /**
     * Stored profile from the application, set by loadUserInfo. validateForm compares against it
     * and saveUserInfoLocally writes into it, so both assume it is not null.
     */
    UserInfo currentUserInfo = null;

    /**
     * Must run after initViews, because it writes into the widgets found there.
     */
    private void loadUserInfo() {
        userInfoPresenter = new UploadRequest(this);
        app = (VitaPhoneApplication) getApplication();
        editedUserInfo = new UserInfo();
        // account names the local photo file and is sent with the photo upload.
        account = app.getUserInfo().getAccount();

        editedUserInfo.setPid(app.getUserInfo().getPid());

        // 221 entries give heights 80 through 300, so an item's index is its height minus 80.
        heightOptions = new String[221];
        for (int i = 0; i < heightOptions.length; i++) {
            heightOptions[i] = "" + (i + 80);
        }

        currentUserInfo = app.getUserInfo();
        if (currentUserInfo != null) {

            Logger.info(tag, "userinfo = " + currentUserInfo);

            // The photo URL is built from the download_photo format string and the user's pid.
            String photoUrl = getResources().getString(R.string.download_photo, currentUserInfo.getPid() + "");
            ImageLoaderHelper.getInstance().displayImage(headImage, photoUrl);

            surnameEdit.setText(currentUserInfo.getSurname());
            firstNameEdit.setText(currentUserInfo.getFirstname());
            birthdayButton.setText(DateUtil.formatDateTime(
                    currentUserInfo.getBirthdate(), "yyyy-MM-dd"));
            birthdate = currentUserInfo.getBirthdate();

            // Empty or non-positive weights leave the field blank, so the user must enter one.
            if (TextUtils.isEmpty(currentUserInfo.getWeight())) {
                weightEdit.setText("");
            } else {
                if (Float.valueOf(currentUserInfo.getWeight()) <= 0) {
                    weightEdit.setText("");
                } else {
                    weightEdit.setText(currentUserInfo.getWeight());
                }

            }

            // A missing or non-positive height keeps heightValue null, which validateForm rejects
            // until a height is picked.
            heightValue = null;
            if (!TextUtils.isEmpty(currentUserInfo.getHeight()) && Integer.valueOf(currentUserInfo.getHeight()) > 0) {
                heightButton.setText(currentUserInfo.getHeight());
                heightValue = currentUserInfo.getHeight();
            }

            phoneEdit.setText(currentUserInfo.getPhone());
            emailEdit.setText(currentUserInfo.getEmail());

            // Checking a radio button here fires onCheckedChanged, and that is what sets sexCode
            // and bloodType from the stored codes.
            if ("107".equals(currentUserInfo.getSex())) {
                sexGroup.check(R.id.rd_sex_m);
            } else if ("108".equals(currentUserInfo.getSex())) {
                sexGroup.check(R.id.rd_sex_f);
            }

            if ("0".equals(currentUserInfo.getBloodtype())) {
                bloodTypeGroup.check(R.id.rd_blood_a);
            } else if ("1".equals(currentUserInfo.getBloodtype())) {
                bloodTypeGroup.check(R.id.rd_blood_b);
            } else if ("2".equals(currentUserInfo.getBloodtype())) {
                bloodTypeGroup.check(R.id.rd_blood_ab);
            } else if ("3".equals(currentUserInfo.getBloodtype())) {
                bloodTypeGroup.check(R.id.rd_blood_o);
            }

            // A missing location, including the literal text "null", shows the input_city prompt.
            // That prompt text is later treated as "no city chosen".
            if (TextUtils.isEmpty(currentUserInfo.getLocation())
                    || "null".equals(currentUserInfo.getLocation())) {
                cityButton.setText(getString(R.string.input_city));
                city = getString(R.string.input_city);
            } else {
                cityButton.setText(currentUserInfo.getLocation());
                city = currentUserInfo.getLocation();
            }

            streetEdit.setText(currentUserInfo.getAddress());
        }
    }

    /**
     * 提交用户信息到服务器
     */
    private void submitUserInfo() {
        // Reads the fields saved by the last validateForm call. The result arrives in onResponse
        // under the updata_userinfo task id.
        editedUserInfo.setFirstname(firstName);
        editedUserInfo.setSurname(surname);
        editedUserInfo.setSex(sexCode);
        editedUserInfo.setBirthdate(birthdate);
        editedUserInfo.setHeight(heightValue);
        // bloodType is sent as text, so an unset value is sent as "-1".
        editedUserInfo.setBloodtype(bloodType + "");
        editedUserInfo.setWeight(weight);
        editedUserInfo.setPhone(phone);
        editedUserInfo.setEmail(email);
        // The prompt text is never sent as a location; in that case the location is not set on the
        // object.
        if (!getString(R.string.input_city).equals(city)) {
            editedUserInfo.setLocation(city);
        }
        editedUserInfo.setAddress(street);
        String deviceId = AppVersionUtil.getDeviceId(this);
        // An empty device id is replaced by a fixed fallback string, so the field is never sent
        // empty.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "88888888888888";
        }
        editedUserInfo.setDeviceId(deviceId);
        userInfoPresenter.updateUserInfo(editedUserInfo);
    }

    /**
     * Returns true only when every required field passes. Each failure shows one toast for the
     * first problem found, in this order: surname, first name, sex, blood type (skipped in
     * completion mode), birthday, height, weight, then phone and email format. Along the way it
     * compares each value with currentUserInfo and sets infoChanged. Nothing in the class clears
     * that flag, so a change seen on an earlier press still counts.
     */
    private boolean validateForm() {

        surname = surnameEdit.getText().toString();
        firstName = firstNameEdit.getText().toString();

        phone = phoneEdit.getText().toString();
        email = emailEdit.getText().toString();
        birthdayText = birthdayButton.getText().toString();
        weight = weightEdit.getText().toString();
        heightText = heightButton.getText().toString();
        // city is read from the button text, so the input_city prompt comes back here when no city
        // was picked.
        city = cityButton.getText().toString();
        street = streetEdit.getText().toString();

        if (TextUtils.isEmpty(surname)) {
            DialogUtils.showToast(this, getResources().getString(
                    R.string.user_info_surname_null));
        } else {
            if (!surname.equals(currentUserInfo.getSurname())) {
                infoChanged = true;
            }

            if (TextUtils.isEmpty(firstName)) {
                DialogUtils.showToast(this, getResources().getString(
                        R.string.user_info_name_null));
            } else {

                if (!firstName.equals(currentUserInfo.getFirstname())) {
                    infoChanged = true;
                }

                if (TextUtils.isEmpty(sexCode)) {
                    DialogUtils.showToast(this, getResources().getString(
                            R.string.user_info_sex_null));
                } else {
                    if (!sexCode.equals(currentUserInfo.getSex())) {
                        infoChanged = true;
                    }

                    // An out-of-range value means no blood type button was checked.
                    if (TextUtils.isEmpty(entryFlag) && (bloodType < 0 || bloodType >= 4)) {
                        DialogUtils.showToast(this, getResources().getString(
                                R.string.user_info_blood_type_null));
                        return false;
                    }
                    if (!String.valueOf(bloodType).equals(currentUserInfo.getBloodtype())) {
                        infoChanged = true;
                    }

                    if (birthdayText.isEmpty()) {
                        DialogUtils.showToast(this, getResources().getString(
                                R.string.user_info_birthday_null));
                    } else {
                        // The birthday counts as changed once the date wheel is confirmed, even if
                        // the same date was chosen.
                        if (birthdayChanged) {
                            infoChanged = true;
                        }
                        // Both the button text and heightValue must be non-empty.
                        if (TextUtils.isEmpty(heightText)
                                || TextUtils.isEmpty(heightValue)) {
                            DialogUtils.showToast(this, getResources().getString(
                                    R.string.user_info_height_null));
                        } else {

                            if (!heightValue.equals(currentUserInfo.getHeight())) {
                                infoChanged = true;
                            }
                            if (TextUtils.isEmpty(weight)) {
                                DialogUtils.showToast(this, getResources().getString(
                                        R.string.user_info_weight_null));
                            } else if ("null".equals(weight) || ".".equals(weight)) {
                                DialogUtils.showToast(this, getString(R.string.user_info_weight_error));
                            } else {

                                if (!weight.equals(currentUserInfo.getWeight())) {
                                    infoChanged = true;
                                }
                                // Phone and email are optional; they are checked for format only
                                // when filled in.
                                if (!TextUtils.isEmpty(phone)) {
                                    if (!NetworkUtils.isMobileNumber(phone)) {
                                        DialogUtils.showToast(this, getResources()
                                                .getString(R.string.user_info_phone_form_error));
                                        return false;
                                    }
                                }

                                if (!TextUtils.equals(phone, currentUserInfo.getPhone())) {
                                    infoChanged = true;
                                }

                                if (!TextUtils.isEmpty(email)) {
                                    if (!NetworkUtils.isEmail(email)) {
                                        DialogUtils.showToast(this, getResources()
                                                .getString(R.string.user_info_email_form_error));
                                        return false;
                                    }
                                }
                                if (!TextUtils.equals(email, currentUserInfo.getEmail())) {
                                    infoChanged = true;
                                }

                                // Leaving the city prompt in place does not count as a change.
                                if (!TextUtils.equals(city, currentUserInfo.getLocation())
                                        && !city.equals(getString(R.string.input_city))) {
                                    infoChanged = true;
                                }
                                if (!TextUtils.equals(street, currentUserInfo.getAddress())) {
                                    infoChanged = true;
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    // 显示拍照或选择图片的dialog
    private void showPhotoSelectDialog() {

        // Both photo options ask for permission first. The answer reaches onGranted or
        // onRequestPermissionsResult, which then opens the camera or the gallery.
        photoSelectDialog.setCanceledOnTouchOutside(true);
        TextView takePhotoView = (TextView) photoSelectDialog.getContentLayout()
                .findViewById(R.id.tv_photograph);
        TextView pickImageView = (TextView) photoSelectDialog.getContentLayout()
                .findViewById(R.id.tv_select_photo);
        TextView cancelView = (TextView) photoSelectDialog.getContentLayout()
                .findViewById(R.id.tv_cancel);

        photoSelectDialog.show();

        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 201 is the camera request; onRequestPermissionsResult expects two results
                // for it.
                PermissionUtil.requestPermission(UpdateUserInfoActivity.this, 201, UpdateUserInfoActivity.this);

            }
        });

        pickImageView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                // Code 202 is the gallery request, which has one permission result.
                PermissionUtil.requestPermission(UpdateUserInfoActivity.this, 202, UpdateUserInfoActivity.this);

            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoSelectDialog.cancel();
            }
        });
    }

    // 选择图片
    private void pickImageFromGallery() {
        // The picked image returns to onActivityResult with request code 0.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(intent, 0);
        photoSelectDialog.cancel();
    }

    // 拍摄照片
    private void takePhoto() {
        // The photo directory comes from a string resource and is created if absent, before the
        // camera writes into it.
        String filePath = getResources().getString(
                R.string.save_user_photo_path);
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The file is named after the account, which is the same path onActivityResult rebuilds
        // for request code 1.
        filePath = filePath + account + ".jpg";
        takePhotoHelper = new PhotoCapture(filePath);
        // The camera result returns with request code 1.
        startActivityForResult(takePhotoHelper.createCameraIntent(this), 1);

        photoSelectDialog.cancel();
    }

    // 显示裁剪后的照片
    private void showCroppedPhoto() {
        // Copies the cropped account image to temp.jpg and points photoPath at that copy, so the
        // upload sends the copy even if the account file is written again by a later capture.
        String cropedPhotoPath = getString(R.string.save_user_photo_path)
                + "temp.jpg";
        FileUtils.copyFile(photoPath, cropedPhotoPath);

        // The preview is decoded from the account file before photoPath moves to the copy.
        headImage.setImageBitmap(NetworkUtils.loadBitmap(photoPath));
        photoPath = cropedPhotoPath;
        // Marks the photo for upload on the next register press.
        photoChanged = true;
    }

    // 显示生日选择器
    private void showBirthdayPicker() {
        ScreenSize screenSize = new ScreenSize(this);
        final DatePickerWheel datePicker = new DatePickerWheel(
                birthdayDialog.getContentLayout(), true);
        datePicker.screenHeight = screenSize.getHeight();
        Calendar cal = Calendar.getInstance();
        // The wheel opens on the current birthdate; Calendar.MONTH is zero-based, so January is
        // passed as 0.
        cal.setTimeInMillis(birthdate);
        datePicker.setupDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));

        birthdayDialog.show();

        Button cancelButton = (Button) birthdayDialog.getContentLayout()
                .findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                birthdayDialog.cancel();
            }
        });

        Button submitButton = (Button) birthdayDialog.getContentLayout()
                .findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                birthdayDialog.cancel();
                birthdayChanged = true;
                // The confirmed wheel value replaces birthdate, and the button shows the wheel's
                // formatted date.
                birthdate = datePicker.getTimeMillis();
                birthdayButton.setText(datePicker.getDate());
                birthdayButton.setTextColor(getResources().getColor(
                        R.color.text_color_3));
            }
        });

    }

    /**
     * 显示身高选择的弹出框
     */
    private void showHeightPicker() {
        final WheelView wheelView = (WheelView) heightDialog.getContentLayout()
                .findViewById(R.id.height);
        wheelView.setVisibleItems(5);
        // 设置是否循环
        wheelView.setCyclic(true);
        ScreenSize screenSize = new ScreenSize(this);
        // Text size scales with screen height. A 1920-pixel screen gives (1920 / 100) * 3 = 19 * 3
        // = 57, and 60 for the selected item.
        int range = (screenSize.getHeight() / 100) * 3;
        wheelView.textSize = range;
        wheelView.selectedTextSize = range + 3;
        wheelView
                .setAdapter(new ArrayWheelAdapter<String>(heightOptions));
        // With no height set, the wheel opens at 160, which is index 80.
        int height = TextUtils.isEmpty(heightValue) ? 160 : Integer.valueOf(heightValue);
        wheelView.setCurrentItem(height - 80);
        heightDialog.show();
        Button cancelButton = (Button) heightDialog.getContentLayout()
                .findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightDialog.cancel();
            }
        });

        Button submitButton = (Button) heightDialog.getContentLayout()
                .findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightDialog.cancel();
                // The item text is the height itself, so it is stored directly.
                heightValue = heightOptions[wheelView.getCurrentItem()];
                heightButton.setText(heightValue);
                heightButton.setTextColor(getResources().getColor(
                        R.color.text_color_3));
            }
        });
    }

    /**
     * Copies the submitted values into the stored profile object and hands it back to the
     * application, so later screens see the update without a reload. It runs only after the server
     * reports success.
     */
    private void saveUserInfoLocally() {
        currentUserInfo.setFirstname(firstName);
        currentUserInfo.setSurname(surname);
        currentUserInfo.setSex(sexCode);
        currentUserInfo.setBirthdate(birthdate);
        currentUserInfo.setBloodtype(bloodType + "");
        currentUserInfo.setHeight(heightValue);
        currentUserInfo.setWeight(weight);
        currentUserInfo.setPhone(phone);
        currentUserInfo.setEmail(email);
        if (!getString(R.string.input_city).equals(city)) {
            currentUserInfo.setLocation(city);
        }
        currentUserInfo.setAddress(street);
        app.setUserInfo(currentUserInfo);
    }

    /**
     * Handles two task ids. The photo upload is chained before the profile update, and the profile
     * update ends the screen. The loading dialog opened by onClick is dismissed on each path that
     * ends the flow.
     */
    @Override
    public void onResponse(int code, Object data, int taskId, int flag) {
        if (taskId == R.string.updata_userinfo) {
            if (code == 0) {
                // 更新本地用户信息
                saveUserInfoLocally();
            } else {
                // Codes from 1001 up use the shared error text. Lower non-zero codes show the
                // generic failure text with data appended, for example code 500 gives that text
                // followed by data.
                String message = code >= 1001 ? ResponseMessages.getErrorMessage(code, null) : getResources().getString(
                        R.string.register_user_info_update_error) + data;
                DialogUtils.showToast(this, message);
                DialogUtils.dismissLoadingDialog();
                return;
            }
            DialogUtils.dismissLoadingDialog();
            // In completion mode, MainActivity is opened before this screen finishes.
            if (!TextUtils.isEmpty(entryFlag)) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            this.finish();

        } else if (taskId == R.string.upload_photo) {
            // A failed upload only shows a toast; the profile update still goes ahead if anything
            // else changed.
            if (code == 0) {
                // 上传头像成功，清除缓存的图片
                Log.i("feng", "1");
                // Clears the image cache so the new head photo is fetched instead of the cached
                // one.
                ImageLoaderHelper.getInstance().clearCache();
            } else {
                Log.i("feng", "2");
                DialogUtils.showToast(this, ResponseMessages.getErrorMessage(code, data));
            }
            if (infoChanged) {
                // 继续上传其他信息
                submitUserInfo();
            } else {
                //没有修改相关信息
                DialogUtils.dismissLoadingDialog();
                this.finish();
            }
        }
    }

    /**
     * Mirrors onKeyDown for the back action routed through the base class: in completion mode the
     * exit dialog answers it instead of leaving.
     */
    @Override
    protected boolean shouldInterceptBack() {
        if (!TextUtils.isEmpty(entryFlag)) {
            DialogUtils.showExitDialog(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reached through PermissionUtil with the codes passed in showPhotoSelectDialog: 201 opens the
     * camera and 202 the gallery.
     */
    @Override
    public void onGranted(int requestCode) {
        switch (requestCode) {
            case 201:

                takePhoto();
                break;
            case 202:
                pickImageFromGallery();
                break;
        }

    }

    @Override
    public void onDenied(int requestCode) {

    }

    /**
     * Request codes are 0 for the gallery, 1 for the camera, 2 for the crop and 3 for the city
     * chooser. Both photo sources end in a square crop with code 2 that writes over the account
     * image. Only the crop result marks the photo as changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            String filePath = getResources().getString(R.string.save_user_photo_path);

            // 如果路径不存在，新建
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            switch (requestCode) {
                case 0:
                    // 选择图片
                    photoPath = filePath + account + ".jpg";
                    // The picked image is first copied to the account file, so the cropper works
                    // in place without touching the picked file.
                    String imagePath = UriUtils.getPathFromUri(this, data.getData());
                    FileUtils.copyFile(imagePath, photoPath);

                    // 如果路径不存在，创建
                    file = new File(photoPath);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // aspectX and aspectY of 1 keep the crop square; input and output are the same
                    // file.
                    ClipImageActivity.prepare().aspectX(1).aspectY(1).inputPath(photoPath).outputPath(photoPath).startForResult(this, 2);
                    break;

                case 1:
                    // 拍照
                    photoPath = filePath + account + ".jpg";
                    // The camera wrote to this path in takePhoto, so it is rebuilt the same way
                    // here.
                    ClipImageActivity.prepare().aspectX(1).aspectY(1).inputPath(photoPath).outputPath(photoPath).startForResult(this, 2);
                    break;

                case 2:
                    // 剪切照片
                    Logger.info(tag, "显示图片");
                    showCroppedPhoto();
                    break;

                case 3:
                    // 选择城市
                    String cityInfo = data.getStringExtra("city_info");
                    String streetInfo = data.getStringExtra("street_info");
                    if (!TextUtils.isEmpty(cityInfo) && !"null".equals(cityInfo)&&cityButton!=null) {
                        cityButton.setText(cityInfo);
                    }
                    if (!TextUtils.isEmpty(streetInfo) && !"null".equals(streetInfo)&&streetEdit!=null) {
                        streetEdit.setText(streetInfo);
                    }
                    break;

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any sex button other than rd_sex_m yields "108". An unknown blood type id leaves the
     * previous value in place.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.rg_register_sex:
                if (checkedId == R.id.rd_sex_m) {
                    sexCode = "107";
                } else {
                    sexCode = "108";
                }
                break;
            case R.id.rg_register_boold_type:
                if (checkedId == R.id.rd_blood_a) {
                    bloodType = 0;
                } else if (checkedId == R.id.rd_blood_b) {
                    bloodType = 1;
                } else if (checkedId == R.id.rd_blood_ab) {
                    bloodType = 2;
                } else if (checkedId == R.id.rd_blood_o) {
                    bloodType = 3;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_head:
                // 选择头像
                showPhotoSelectDialog();
                break;
            case R.id.btn_register:
                // A changed photo goes first, and its response then runs submitUserInfo if needed.
                // With no changes at all, the screen goes straight to MainActivity in both modes.
                if (validateForm()) {
                    // 更新
                    if (photoChanged) {
                        // 上传头像
                        userInfoPresenter.uploadPhoto(account, photoPath);
                        DialogUtils.showLoadingDialog(this, getString(R.string.public_wait), true);
                    } else if (infoChanged) {
                        //用户信息有修改
                        submitUserInfo();
                        DialogUtils.showLoadingDialog(this, getString(R.string.public_wait), true);
                    } else {
                        //用户信息没有修改,并且能正常进入主页
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        this.finish();
                    }
                }
                break;
            case R.id.btn_birthday:
                showBirthdayPicker();
                break;
            case R.id.btn_height:
                showHeightPicker();
                break;
            case R.id.btn_city:
                Intent intent = new Intent(this, ChooseCityActivity.class);
                // "from" is set to 2 for ChooseCityActivity, and its result comes back as request
                // code 3.
                intent.putExtra("from",2);
                startActivityForResult(intent, 3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG must be read before initTitle and initViews, which both branch on it, and initViews
        // must come before loadUserInfo, which fills the widgets.
        super.onCreate(savedInstanceState);
        entryFlag = getIntent().getStringExtra("FLAG");
        initTitle();
        setContentView(R.layout.activity_update_user_info);
        initViews();
        loadUserInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key in completion mode opens the exit dialog and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(entryFlag)) {
            DialogUtils.showExitDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles system permission results for the same codes: 201 needs both results granted,
        // and 202 needs the first. A refusal shows a dialog whose positive button opens this app's
        // details page in system settings.
        switch (requestCode) {
            case 201:

                // grantResults is indexed directly, so this assumes the camera request asked for
                // at least two permissions.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.get_camera_storage_permission_failed).setTitle(
                            R.string.get_permission_failed).setCancelable(false).setPositiveButton(
                            R.string.go_to_authorise, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Builds the standard application details settings intent with
                                    // a package: URI for this app.
                                    Intent intent = new Intent().setAction("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog permissionFailedDialog = builder.create();
                    permissionFailedDialog.show();
                }
                break;

            case 202:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    pickImageFromGallery();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.get_storage_permission_failed).setTitle(
                            R.string.get_permission_failed).setCancelable(false).setPositiveButton(
                            R.string.go_to_authorise, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent().setAction("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog permissionFailedDialog = builder.create();
                    permissionFailedDialog.show();

                }
                break;
        }
    }
}
