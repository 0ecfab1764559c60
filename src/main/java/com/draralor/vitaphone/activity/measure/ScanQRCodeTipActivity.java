/*
 * Offers two ways to add a device: scanning a code in CaptureActivity or picking one in
 * ScanBluetoothActivity, both started with request code 1 and both returning a "result" string.
 * Each button first requests a permission code (211 for the code scan, 213 for the Bluetooth
 * scan), and onGranted opens the matching screen. The returned string is split on '@' into name
 * and MAC; the MAC is normalised to upper-case hex pairs and stored in the DeviceInfo singleton. A
 * grant for code 212 then moves on to AddBindActivity. selectedMode remembers the last step so a
 * return from settings can resume it.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.bravitec.zxing.CaptureActivity;

public class ScanQRCodeTipActivity extends BaseTitleActivity implements View.OnClickListener, PermissionUtil.PermissionCallback {
    private Button scanCodeButton;

    private Button scanBluetoothButton;

    /**
     * 1 means go on to AddBindActivity, 2 means open the Bluetooth scan, 3 means start the code
     * scan. It is read only when
     * returning from settings with result 120.
     */
    private int selectedMode = 0;

    private static final String TAG = ScanQRCodeTipActivity.class.getSimpleName();

    /**
     * Returns null unless the text splits on ':' into exactly six parts. Each part is parsed as
     * hex and rewritten in upper case with at least two digits, e.g. "a:1b:2:cd:e:ff" becomes
     * "0A:1B:02:CD:0E:FF". A part that is empty or not hex throws NumberFormatException to the
     * caller.
     */
    private String formatMac(String devicdMacTemp) {
        String devicdMac = null;
        if (devicdMacTemp != null) {
            String devices[] = devicdMacTemp.split(":");
            if (devices != null && devices.length == 6) {
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < devices.length; i++) {
                    sb.append(formatHexByte(devices[i]));
                    if (i < devices.length - 1) {
                        sb.append(":");
                    }
                }

                devicdMac = sb.toString();
            }

        }
        return devicdMac;
    }

    private String formatHexByte(String hex) {
        // Two digits is only a minimum width: a part such as "1ab" becomes "1AB".
        return hex == null ? "" : String.format("%02X", Integer.parseInt(hex, 16));
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {

        setTitle(R.string.add_device);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonImage(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void initButtons() {

        scanCodeButton = (Button) findViewById(R.id.btn_scan_by_code);
        scanCodeButton.setOnClickListener(this);
        scanBluetoothButton = (Button) findViewById(R.id.btn_scan_by_bluetooth);
        scanBluetoothButton.setOnClickListener(this);

    }

    private void startCodeScan() {
        Intent intent = new Intent();
        intent.setClass(ScanQRCodeTipActivity.this, CaptureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1 is shared with startBluetoothScan, so both results are parsed the same
        // way in onActivityResult.
        startActivityForResult(intent, 1);

    }

    private void startBluetoothScan() {
        Intent intent = new Intent();
        intent.setClass(ScanQRCodeTipActivity.this, ScanBluetoothActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
        // Gives the Bluetooth screen a slide-in animation and this screen no exit animation.
        overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    private void goToAddBind() {
        Intent intent = new Intent(this, AddBindActivity.class);
        startActivity(intent);
        // This screen is finished so that back from binding does not return to it.
        this.finish();
    }

    @Override
    public void onGranted(int requestCode) {
        // Each granted code leads to the next screen (211 code scan, 212 binding, 213 Bluetooth
        // scan); any other code is ignored.
        switch (requestCode) {
        case 211:
            startCodeScan();
            break;
        case 212:
            goToAddBind();
            break;
        case 213:
            startBluetoothScan();
            break;
        default:
            break;
        }

    }

    /**
     * A denial leaves the screen unchanged; selectedMode keeps the choice for a later return from
     * settings.
     */
    @Override
    public void onDenied(int requestCode) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            if (resultCode == RESULT_OK) {
                // Relies on a RESULT_OK return carrying a "result" extra, as ScanBluetoothActivity
                // sets.
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");

                // Two parts are name and MAC. Three parts take the first as name and the third as
                // MAC, and also set the type to DEVICE_F1. Any other count shows the retry toast.
                String doublePair[] = scanResult.split("@");

                if (doublePair != null && doublePair.length == 2) {
                    String deviceName = doublePair[0];
                    String devicdMacTemp = doublePair[1];
                    String devicdMac;
                    try {
                        // An unparsable MAC shows the retry toast and returns before the singleton
                        // is touched.
                        devicdMac = formatMac(devicdMacTemp);
                    } catch (NumberFormatException e) {
                        DialogUtils.showToast(this, getString(R.string.scan_fail_please_again));
                        return;
                    }

                    DeviceInfo.getInstance().setDeviceMAC(devicdMac);
                    DeviceInfo.getInstance().setDeviceId(devicdMacTemp);
                    DeviceInfo.getInstance().setDeviceId(deviceName);

                    // Code 212 routes through onGranted to goToAddBind once the permission is
                    // granted.
                    PermissionUtil.requestPermission(this, 212, this);
                    // Mode 1 lets a return from settings go straight to AddBindActivity.
                    selectedMode = 1;
                } else if (doublePair != null && doublePair.length == 3) {
                    String deviceName = doublePair[0];
                    String devicdMacTemp = doublePair[2];
                    String devicdMac;
                    try {
                        devicdMac = formatMac(devicdMacTemp);
                    } catch (NumberFormatException e) {
                        DialogUtils.showToast(this, getString(R.string.scan_fail_please_again));
                        return;
                    }

                    DeviceInfo.getInstance().setType(DeviceInfo.DEVICE_F1);
                    DeviceInfo.getInstance().setDeviceMAC(devicdMac);
                    DeviceInfo.getInstance().setDeviceId(devicdMacTemp);
                    DeviceInfo.getInstance().setDeviceId(deviceName);

                    PermissionUtil.requestPermission(this, 212, this);
                    selectedMode = 1;
                } else {
                    DialogUtils.showToast(this, getString(R.string.scan_fail_please_again));
                    return;
                }

            }
            break;

        // 从系统设置页返回
        case 1333:
            // Resumes the remembered step without a new permission request; mode 0, before any
            // choice, does nothing.
            if (120 == resultCode) {
                switch (selectedMode) {
                case 1:
                    goToAddBind();
                    break;
                case 2:
                    startBluetoothScan();
                    break;
                case 3:
                    startCodeScan();
                    break;

                default:
                    break;
                }
            }
            break;

        default:
            break;
        }
    }

    // ================布局监听============
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_scan_by_code:
            PermissionUtil.requestPermission(this, 211, this);
            // Modes 3 and 2 match the cases read on return from settings.
            selectedMode = 3;
            break;
        case R.id.btn_scan_by_bluetooth:
            PermissionUtil.requestPermission(this, 213, this);
            selectedMode = 2;
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code_tips);

        // ===============初始化控件===============
        initTitle();
        initButtons();

        // ===============初始化数据===============
        if (VitaPhoneApplication.getInstance() != null && VitaPhoneApplication.getInstance().getDeviceConnection() != null) {
            // Any current device connection is dropped before a new device is chosen.
            VitaPhoneApplication.getInstance().getDeviceConnection().disconnectDevice();
        }

    }
}
