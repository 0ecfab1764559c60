/*
 * Shows an invitation QR code for the signed-in user. On create it shows a loading dialog and asks
 * UploadRequest for the code by the user's aid. On success it parses the JSON reply into a
 * QrCodeBean and draws its URL as a square QR bitmap.
 */
package com.draralor.vitaphone.activity.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.QrCodeBean;
import com.draralor.vitaphone.util.DensityUtils;
import com.draralor.vitaphone.util.DialogUtils;
import com.bravitec.app.support.Logger;
import com.bravitec.zxing.encoding.QrCodeEncoder;

import org.json.JSONObject;

/****
 * 邀请码
 *
 */
public class AdventActivity extends BaseTitleActivity {
    /**
     * 图片
     */
    private ImageView qrImageView;

    /***
     * 二维码
     */
    public QrCodeBean qrCode;

    /**
     * 展示二维码
     * @param url
     */
    private void showQrCode(String url) {
        // The 270 dp size is converted to pixels and used for both width and height, so the code
        // is always square.
        int bitmapWidth = DensityUtils.dipToPx(this, 270);
        Bitmap logo = QrCodeEncoder.createQrCodeBitmap(url, bitmapWidth, bitmapWidth);
        qrImageView.setImageBitmap(logo);
    }

    private void setupTitleBar() {
        setTitleText(getString(R.string.invite_qrcode));
        // With the "isLeftMyHome" extra set to true, the left button shows the main menu icon;
        // otherwise it keeps its default.
        if (getIntent().getBooleanExtra("isLeftMyHome", false)) {
            setLeftButtonBackgroundResource(R.drawable.ic_main_meun);
        }
    }

    private void initViews() {
        qrImageView = (ImageView) findViewById(R.id.iv_my_qr_code);
    }

    /***
     * 刷新
     */
    public void loadQrCode() {

        DialogUtils.showLoadingDialog(this, getString(R.string.public_wait_please));

        // 获取二维码
        UploadRequest api = new UploadRequest(new ResponseCallback() {
            @Override
            public void onResponse(int status, Object data, int type, int mode) {
                // The dialog is closed on every reply, but only status 0 draws a code; other
                // statuses leave the image empty.
                DialogUtils.dismissLoadingDialog();
                if (status == 0) {
                    Logger.info("test", "NET_SUCCESS");
                    qrCode = QrCodeBean.creatBeanFromJson((JSONObject) data);
                    showQrCode(qrCode.getUrl());
                }
            }
        });
        // The aid is turned into a string by concatenation before it is sent.
        api.getQrCode(VitaPhoneApplication.getInstance().getUserInfo().getAid() + "");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleBar();
        setContentView(R.layout.activity_advent);
        initViews();
        // initViews runs first so that qrImageView is set before any reply reaches showQrCode.
        loadQrCode();
    }
}
