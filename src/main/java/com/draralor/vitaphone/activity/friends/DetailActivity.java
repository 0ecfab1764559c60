/*
 * Shows the profile of one friend, passed as a FriendsInfoBean in the "data" extra, and offers
 * report, dial, advice and chat actions for that friend. onCreate sets up the title bar and starts
 * a UserInfoPresenter load with a wait dialog. The presenter answers through onLoaded or
 * onLoadFailed, and onLoaded passes the loaded UserInfo to bindUserInfo to fill the views. The
 * same friendsInfo object is forwarded as "data" to the next activity when an action is tapped.
 */
package com.draralor.vitaphone.activity.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.report.MyReportActivity;
import com.draralor.vitaphone.activity.view.callback.ItemListener;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.presenter.UserInfoPresenter;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NameFormatter;

@SuppressLint("ResourceAsColor")
public class DetailActivity extends BaseTitleActivity implements View.OnClickListener, ItemListener<UserInfo> {

    private static final String TAG = DetailActivity.class.getSimpleName();
    /**
     * Set from the launching intent in loadUserInfo. It is the source of relation, name, sex, list
     * phone and photo id, while UserInfo supplies the other details.
     */
    private FriendsInfoBean   friendsInfo;
    private View              reportView;
    private View              voiceCallView;
    private View              messageView;
    private View              adviceCallView;
    private TextView          phoneView;
    private TextView          relationView;
    private TextView          nameView;
    private TextView          detailView;
    /**
     * Filled by bindUserInfo only when the loaded profile has a phone, and used by the dial
     * action.
     */
    private String            phoneNumber;
    private ImageView         avatarView;
    private UserInfoPresenter presenter;

    /**
     * Mixes two sources: the friend-list bean gives relation, name, sex and photo id, and the
     * loaded UserInfo gives age, blood type, body size, email and phone.
     */
    private void bindUserInfo(UserInfo userInfo) {
        String relation = friendsInfo.getRelation();
        String name = NameFormatter.formatName(friendsInfo.getSurname(), friendsInfo.getFirstname());
        // Only the value 107 maps to the male label; any other value shows the female label.
        String sex = friendsInfo.getSex() == 107 ? getResources()
                .getString(R.string.public_sex_male)
                : getResources().getString(R.string.public_sex_female);
        // The age from NameFormatter gets the unit string from resources appended.
        String age = NameFormatter.calculateAge(userInfo.getBirthdate())
                + getResources().getString(R.string.public_age);
        String blood;
        // Blood type 0 to 3 maps to A, B, AB and O, so 2 shows AB. Any other value shows the
        // unknown label.
        if (String.valueOf(userInfo.getBloodtype()).equals("0")) {
            blood = getResources().getString(R.string.public_bloodstypeA);
        } else if (String.valueOf(userInfo.getBloodtype()).equals("1")) {
            blood = getResources().getString(R.string.public_bloodstypeB);
        } else if (String.valueOf(userInfo.getBloodtype()).equals("2")) {
            blood = getResources().getString(R.string.public_bloodstypeAB);
        } else if (String.valueOf(userInfo.getBloodtype()).equals("3")) {
            blood = getResources().getString(R.string.public_bloodstypeO);
        } else {
            blood = getResources().getString(R.string.public_bloodstype_null);

        }
        // Weight and height are printed as stored, with only a unit string appended.
        String weight = userInfo.getWeight() + getResources().getString(R.string.public_weight);
        String height = userInfo.getHeight() + getResources().getString(R.string.public_height);
        String email = getResources().getString(R.string.public_email);
        String phone = getResources().getString(R.string.public_phone);
        // The email and phone labels are always shown, and the value is appended only when it is
        // non-empty.
        if (!TextUtils.isEmpty(userInfo.getEmail())) {
            email = getResources().getString(R.string.public_email) + userInfo.getEmail();

        }
        if (!TextUtils.isEmpty(userInfo.getPhone())) {
            phoneNumber = userInfo.getPhone();
            phone = getResources().getString(R.string.public_phone) + userInfo.getPhone();

        }

        relationView.setText(relation);
        nameView.setText(name);
        // Sex, age, blood, weight and height share the first line, separated by spaces. Email and
        // phone follow on their own lines.
        detailView.setText(sex
                + " " + age
                + " " + blood
                + " " + weight
                + " " + height
                + "\n" + email
                + "\n" + phone);
        // This phone comes from the friend bean, unlike the one used for dialing, which comes from
        // the loaded profile.
        phoneView.setText(friendsInfo.getPhone());

        // The photo URL comes from a format string resource filled with the friend's pid.
        String imageUrl = getResources().getString(R.string.download_photo,
                "" + friendsInfo.getPid());
        // The same head icon stands in for error, empty and loading states. These are set on the
        // shared loader before each display.
        ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
        ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
        ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
        ImageLoaderHelper.getInstance().displayImage(avatarView, imageUrl);

    }

    /**
     * Reads the friend from the "data" extra, starts loading and shows a wait dialog. onLoaded
     * or onLoadFailed dismisses that dialog.
     */
    private void loadUserInfo() {
        Intent intent = getIntent();
        friendsInfo = (FriendsInfoBean) intent.getSerializableExtra("data");
        presenter = new UserInfoPresenter(this);
        presenter.loadUser(friendsInfo);
        DialogUtils.showLoadingDialog(this, getString(R.string.public_wait));
    }

    /**
     * Binds the views that bindUserInfo fills and registers this activity for the four action
     * views that onClick handles.
     */
    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_friend_image);
        relationView = (TextView) findViewById(R.id.tv_relation);
        nameView = (TextView) findViewById(R.id.tv_name);
        detailView = (TextView) findViewById(R.id.tv_detail);
        reportView = findViewById(R.id.rl_friends_report);
        voiceCallView = findViewById(R.id.v_friends_voice_call);
        messageView = findViewById(R.id.btn_send_message);
        adviceCallView = findViewById(R.id.v_advice_call);
        adviceCallView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        voiceCallView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        phoneView = (TextView) findViewById(R.id.tv_friends_phone);
    }

    /**
     * Closes the wait dialog that loadUserInfo opened, then fills the views.
     */
    @Override
    public void onLoaded(UserInfo userInfo) {
        DialogUtils.dismissLoadingDialog();
        bindUserInfo(userInfo);
    }

    /**
     * Only closes the dialog and leaves the views unfilled.
     */
    @Override public void onLoadFailed(int statusCode) {
        DialogUtils.dismissLoadingDialog();
    }

    /**
     * Three of the actions forward friendsInfo as "data" to another screen. The dial action opens
     * the dialer with the number, but does not place the call.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_friends_report:
                Intent intentReport = new Intent(this, MyReportActivity.class);
                intentReport.putExtra("data", friendsInfo);
                startActivity(intentReport);
                break;

            // ACTION_DIAL with a "tel:" URI opens the dialer filled with phoneNumber.
            case R.id.v_friends_voice_call:
                Intent intentCall = new Intent();
                intentCall.setAction(Intent.ACTION_DIAL);
                Uri uri = Uri.parse("tel:" + phoneNumber);
                intentCall.setData(uri);
                startActivity(intentCall);
                break;
            // Starts NibpWarningActivity for this friend.
            case R.id.v_advice_call:
                Intent intentAdvice = new Intent(this, NibpWarningActivity.class);
                intentAdvice.putExtra("data", friendsInfo);
                startActivity(intentAdvice);
                break;
            // Starts ChatActivity for this friend.
            case R.id.btn_send_message: {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("data", friendsInfo);
                startActivity(intent);
            }
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_friends);
        setTitleText(getResources().getString(R.string.detail_friends_title));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        // bindUserInfo writes to views that initViews assigns, so onLoaded must not arrive
        // before initViews has run.
        loadUserInfo();
        initViews();
    }
}
