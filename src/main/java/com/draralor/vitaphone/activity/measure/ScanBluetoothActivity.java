/*
 * Lists nearby Bluetooth devices found through the application's device connection and hands the
 * one the user taps back to the caller. After a 300 ms delay, onCreate requests permission 212; a
 * grant leads to startSearch, which clears the list, starts the spinner and starts a scan with
 * this activity as its ScanListener. onDeviceFound appends rows and onScanFinished stops the
 * spinner, then shows either the list or a failure layout. Tapping a row stops the scan, sets a
 * RESULT_OK result whose "result" extra holds name, '@', then MAC, and closes the screen.
 * stopScanOnDestroy is then false, so onDestroy does not stop the scan a second time.
 */
package com.draralor.vitaphone.activity.measure;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.adapter.DeviceListAdapter;
import com.draralor.vitaphone.base.BaseControlActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.device.bluetooth.h1.ScanListener;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

public class ScanBluetoothActivity extends BaseControlActivity implements ScanListener, PermissionUtil.PermissionCallback {

    private ImageView scanButton;

    private ImageView stateImage;

    private ImageView rotateImage;

    private TextView visibleText;

    private TextView text1View;

    private TextView text2View;

    private TextView searchText;

    private ListView deviceList;

    /**
     * Backing list shared with deviceAdapter, so a ListView row index is also an index into this
     * list; every change to it happens on the UI thread and is followed by notifyDataSetChanged.
     */
    private List<DeviceInfo> deviceInfos;

    private DeviceListAdapter deviceAdapter;

    private RotateAnimation rotateAnimation;

    /**
     * Cleared only when the user picks a device while a connection exists, because that path has
     * already stopped the scan; otherwise onDestroy stops it.
     */
    private boolean stopScanOnDestroy = true;

    private VitaPhoneApplication app;

    private void startScanRequest() {
        // The outcome comes back through onGranted or onDenied, and only a grant starts a search.
        PermissionUtil.requestPermission(this, 212, this);
    }

    private void initApp() {
        app = (VitaPhoneApplication) getApplication();
    }

    private void initViews() {
        deviceInfos = new ArrayList<DeviceInfo>();

        scanButton = (ImageView) findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanRequest();
            }
        });

        stateImage = (ImageView) findViewById(R.id.iv_state);
        stateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanRequest();
            }
        });

        text1View = (TextView) findViewById(R.id.tv_text1);
        text2View = (TextView) findViewById(R.id.tv_text2);

        ImageView cancelButton = (ImageView) findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan is stopped before closing; with no device connection there is nothing
                // to stop.
                if (app.getDeviceConnection() != null) {
                    app.getDeviceConnection().stopScan();
                }

                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
                closeWithAnimation();
            }
        });

        rotateImage = (ImageView) findViewById(R.id.iv_rotate);

        searchText = (TextView) findViewById(R.id.tv_search);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onGranted also calls startSearch if this request is granted, so a grant can
                // start a second search; each search clears deviceInfos first.
                startScanRequest();
                startSearch();
            }
        });
        visibleText = (TextView) findViewById(R.id.tv_visible);

        deviceList = (ListView) findViewById(R.id.lv_device);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

                if (app.getDeviceConnection() != null) {
                    app.getDeviceConnection().stopScan();
                    // Tells onDestroy that the scan was already stopped here.
                    stopScanOnDestroy = false;
                }

                DeviceInfo deviceInfo = deviceInfos.get(index);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // ScanQRCodeTipActivity splits this string on '@', so two parts mean name and MAC.
                // A null entry gives an empty string, which splits into one part and is rejected
                // there.
                bundle.putString("result", deviceInfo != null ? deviceInfo.getDeviceName() + "@" + deviceInfo.getDeviceMAC() : "");
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);

                closeWithAnimation();
            }
        });
        deviceAdapter = new DeviceListAdapter(this, deviceInfos, R.layout.list_bluetooth_view);
        deviceList.setAdapter(deviceAdapter);

        // 初始化状态
        deviceList.setVisibility(View.VISIBLE);
        text1View.setVisibility(View.INVISIBLE);
        text2View.setVisibility(View.INVISIBLE);
        searchText.setVisibility(View.INVISIBLE);
    }

    private void initRotateAnimation() {
        // The rotation pivots on the view's own centre (0.5 of its width and height). It turns
        // once per second, repeats until cancelled, and runs at constant speed because of the
        // linear interpolator.
        rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
    }

    /**
     * The worker thread only posts back, so all of this runs on the UI thread. It does nothing
     * when there is no device connection.
     */
    private void startSearch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (app.getDeviceConnection() == null) {
                            return;
                        }
                        rotateImage.startAnimation(rotateAnimation);

                        // Starting from an empty list lets onScanFinished treat a size of 0 as
                        // "nothing found" for this scan only.
                        deviceInfos.clear();
                        deviceAdapter.notifyDataSetChanged();
                        visibleText.setText(R.string.usered_device);
                        app.getDeviceConnection().startScan(ScanBluetoothActivity.this);
                        // scanButton stays disabled until onScanFinished re-enables it.
                        scanButton.setEnabled(false);

                        deviceList.setVisibility(View.VISIBLE);
                        text1View.setVisibility(View.INVISIBLE);
                        text2View.setVisibility(View.INVISIBLE);
                        searchText.setVisibility(View.INVISIBLE);

                        scanButton.setImageResource(R.drawable.selector_search);
                        stateImage.setImageResource(R.drawable.iv_circle);
                    }

                });
            }
        }).start();

    }

    private void closeWithAnimation() {
        // 退出动画
        ScanBluetoothActivity.this.finish();
        // Called right after finish() so the closing uses these transitions instead of the default
        // ones.
        overridePendingTransition(R.anim.activity_open_enter, R.anim.push_buttom_out);
    }

    // ===========ScanListener===========
    @Override
    public void onDeviceFound(final BluetoothDevice device, final String scanRecordString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A device is listed only if it has a name or a non-empty scan record string; when
                // the name is empty, the record string is used as the displayed name. Existing
                // rows are not checked, so each report appends one row.
                if ((device != null && (!TextUtils.isEmpty(device.getName()) || !TextUtils.isEmpty(scanRecordString)))) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setDeviceMAC(device.getAddress());
                    if (TextUtils.isEmpty(device.getName())) {
                        deviceInfo.setDeviceName(scanRecordString);
                    } else {
                        deviceInfo.setDeviceName(device.getName());
                    }
                    // The MAC address also serves as the device id.
                    deviceInfo.setDeviceId(device.getAddress());
                    deviceInfos.add(deviceInfo);
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // ========Permission========
    @Override
    public void onGranted(int requestCode) {
        Logger.info("FENG", "YES");
        startSearch();
    }

    @Override
    public void onDenied(int requestCode) {
        // A denial only logs; no scan starts and the screen stays as it is.
        Logger.info("FENG", "NO");
    }

    @Override
    public void onScanFinished() {
        // The scan can report completion off the UI thread, so every view update is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceAdapter.notifyDataSetChanged();
                scanButton.setEnabled(true);
                rotateAnimation.cancel();
                // Nothing found switches to the failure layout: list hidden, retry text shown,
                // failure images set. Tapping the retry text or the state image starts again.
                if (deviceInfos.size() == 0) {
                    visibleText.setText(R.string.search_failed);

                    deviceList.setVisibility(View.GONE);
                    text1View.setVisibility(View.VISIBLE);
                    text2View.setVisibility(View.GONE);
                    searchText.setVisibility(View.VISIBLE);

                    scanButton.setImageResource(R.drawable.iv_failed_circle);
                    stateImage.setImageResource(R.drawable.iv_fail_rotate);

                } else {
                    // With exactly one device the heading text is reset; with two or more, only
                    // the heading's visibility is set.
                    if (deviceInfos.size() == 1) {
                        visibleText.setText(R.string.usered_device);
                    } else {
                        visibleText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    // ===============生命周期===============
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从系统设置页返回
        if (1333 == requestCode) {
            // A return with result 120 restarts the search directly, without a new permission
            // request.
            if (120 == resultCode) {
                startSearch();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity; this adds the closing transition.
        closeWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_bluetooth);

        // ==============初始化控件===========
        initApp();
        initViews();
        initRotateAnimation();

        // ===========初始化数据============

        // 延迟请求权限，授权后开始扫描
        scanButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                startScanRequest();
            }
        }, 300);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped after a device pick, because that path already stopped the scan.
        if (app.getDeviceConnection() != null && stopScanOnDestroy) {
            Logger.info("ScanBluetoothActivity", "onDestroy stopScan");
            app.getDeviceConnection().stopScan();
        }

        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }

}
