/*
 * Shows the signed-in user's QR code along with their avatar and full name, all taken from the
 * application's UserInfo. onCreate calls initData, initViews, loadProfile and showQrCode in that
 * order. The QR text joins the account id and full name with fixed separators.
 */
package com.draralor.vitaphone.activity.friends;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.util.DensityUtils;
import com.bravitec.zxing.encoding.QrCodeEncoder;

/**
 * 我的二维码页面
 *
 */
public class MyQrCodeActivity extends BaseTitleActivity {
    private String            account;
    private VitaPhoneApplication app;
    private ImageView             qrImageView;
    private ImageView             avatarView;
    private TextView           nameView;
    private String             fullName;

    /**
     * The bitmap is square, with each side equal to 270dp converted to pixels for this screen.
     */
    private void showQrCode(String text) {
        int widthAndHeight = DensityUtils.dipToPx(this, 270);
        // The account id and name are joined with "&&&" and end with "&&&_". For example, id 42
        // and name AB give "42&&&AB&&&_".
        Bitmap bitmap = QrCodeEncoder.createQrCodeBitmap(text + "&&&" + fullName + "&&&_",
                widthAndHeight,
                widthAndHeight);
        qrImageView.setImageBitmap(bitmap);
    }

    /**
     * The full name is surname followed by first name, with no space between them.
     */
    private void initData() {
        app = (VitaPhoneApplication) getApplication();
        account = app.getUserInfo().getAccount();
        fullName = app.getUserInfo().getSurname()
                + app.getUserInfo().getFirstname();
    }

    private void initViews() {
        qrImageView = (ImageView) findViewById(R.id.iv_my_qr_code);
        avatarView = (ImageView) findViewById(R.id.iv_user_icon);
        nameView = (TextView) findViewById(R.id.tv_user_name);
    }

    /**
     * Loads the avatar from the photo URL built with the user's pid and shows the full name below
     * it.
     */
    private void loadProfile() {
        String url = getResources()
                .getString(R.string.download_photo,
                        "" + app.getUserInfo().getPid());
        // The head icon stands in for error, empty and loading states on the shared image loader.
        ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
        ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
        ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
        ImageLoaderHelper.getInstance().displayImage(avatarView, url);
        nameView.setText(fullName);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setTitle(R.string.my_erweima);
        setContentView(R.layout.activity_my_qr_code);
        // initData must run first, because loadProfile and showQrCode use app and fullName.
        // initViews must follow setContentView.
        initData();
        initViews();
        loadProfile();
        showQrCode(app.getUserInfo().getAid() + "");
    }
}
