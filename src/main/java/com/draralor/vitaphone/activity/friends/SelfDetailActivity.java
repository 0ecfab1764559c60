/*
 * Shows the logged-in user's own profile: avatar, a "me" label, the name, and a detail block built
 * from sex, age, blood type, weight, height, email and phone. onCreate styles the title bar, gets
 * the application, wires the views and then calls bindUserInfo, which reads the UserInfo once.
 * Clicks open the edit, QR code or privacy screen. The note layout is registered as clickable but
 * has no case of its own.
 */
package com.draralor.vitaphone.activity.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.archives.UpdateUserInfoActivity;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.util.NameFormatter;

public class SelfDetailActivity extends BaseTitleActivity implements View.OnClickListener {

    private ImageView avatarView;
    private TextView relationText;
    private TextView nameText;
    private TextView detailText;
    private View qrCodeLayout;
    private View noteLayout;
    private View powerPrivacyLayout;
    private ImageButton editButton;

    private VitaPhoneApplication app;

    private void initApp() {
        app = (VitaPhoneApplication) getApplication();
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_user_image);
        relationText = (TextView) findViewById(R.id.tv_relation);
        nameText = (TextView) findViewById(R.id.tv_name);
        detailText = (TextView) findViewById(R.id.tv_detail);
        qrCodeLayout = findViewById(R.id.ll_my_qrcode);
        qrCodeLayout.setOnClickListener(this);
        noteLayout = findViewById(R.id.rl_my_note);
        noteLayout.setOnClickListener(this);
        powerPrivacyLayout = findViewById(R.id.rl_my_power_privacy);
        powerPrivacyLayout.setOnClickListener(this);
        editButton = (ImageButton) findViewById(R.id.ib_user_edit);
        editButton.setOnClickListener(this);
    }

    private void bindUserInfo() {
        UserInfo user = app.getUserInfo();
        // With no user info, the views keep their layout defaults and no avatar is loaded.
        if (user != null) {
            String relation = getString(R.string.user_info_me);
            // Surname and first name are joined with no separator.
            String name = user.getSurname() + user.getFirstname();
            // Only the sex value "107" gives the male label; any other value gives the female
            // label.
            String sex = user.getSex().equals("107") ? getResources().getString(R.string.user_info_male) : getResources().getString(R.string.user_info_famale);
            // The age is computed from the birthdate and followed by the age suffix, so 30 becomes
            // "30" plus that suffix.
            String age = String.valueOf(NameFormatter.calculateAge(user.getBirthdate())) + getResources().getString(R.string.public_age);
            String bloodType = null;
            // "0" maps to A, "1" to B and "2" to AB; any other value falls through to O.
            if (user.getBloodtype().equals("0")) {
                bloodType = getResources().getString(R.string.public_bloodstypeA);
            } else if (user.getBloodtype().equals("1")) {
                bloodType = getResources().getString(R.string.public_bloodstypeB);
            } else if (user.getBloodtype().equals("2")) {
                bloodType = getResources().getString(R.string.public_bloodstypeAB);
            } else {
                bloodType = getResources().getString(R.string.public_bloodstypeO);
            }
            String weignt = user.getWeight() + getResources().getString(R.string.public_weight);
            String height = user.getHeight() + getResources().getString(R.string.public_height);

            String emailStr = getResources().getString(R.string.public_email) + user.getEmail();
            String phoneStr = getResources().getString(R.string.public_phone) + user.getPhone();
            relationText.setText(relation);

            nameText.setText(name);

            // The first line holds sex, age, blood type, weight and height separated by spaces,
            // followed by an email line and then a phone line.
            detailText.setText(sex + " " + age + " " + bloodType + " " + weignt + " " + height + "\n" + emailStr + "\n" + phoneStr);
            // 加载相片
            String url = getResources().getString(R.string.download_photo, "" + user.getPid());
            // The default head icon is set as the error, empty and loading image on the shared
            // loader before this avatar is displayed.
            ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().displayImage(avatarView, url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_user_edit:
                Intent intentEdit = new Intent(this, UpdateUserInfoActivity.class);
                startActivity(intentEdit);
                break;
            case R.id.ll_my_qrcode:
                Intent intentQr = new Intent(this, MyQrCodeActivity.class);
                startActivity(intentQr);
                break;
            case R.id.rl_my_power_privacy:
                Intent intentPrivacy = new Intent(this, PowerPrivacyActivity.class);
                startActivity(intentPrivacy);
                break;
            // A tap on the note layout ends up here and does nothing.
            default:
                break;
        }

    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_base);
        setTitleText(getResources().getString(R.string.detail_me_title));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        initApp();
        initViews();
        // bindUserInfo is private and called only here, so changes made in UpdateUserInfoActivity
        // show up only when this screen is created again.
        bindUserInfo();
    }
}
