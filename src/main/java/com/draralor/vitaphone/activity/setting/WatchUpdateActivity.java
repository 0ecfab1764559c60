/*
 * Shows a watch firmware update screen with a version label and an update button. onCreate
 * inflates the layout first, then styles the title bar, fetches the device connection's Bluetooth
 * handler, creates a handler bound to this activity and binds the views. handleMessage fills the
 * version label from message 40001. releaseUpdater and onDestroy release the firmware upgrade
 * manager whenever one is set.
 */
package com.draralor.vitaphone.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.calibration.FirmwareUpgradeManager;

@SuppressLint("ResourceAsColor")
public class WatchUpdateActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener {
    private TextView versionNameText;
    private Button updateButton;

    /**
     * Nullable. Every use shown here checks for null before calling release.
     */
    private FirmwareUpgradeManager updater;

    private VitaPhoneApplication app;
    private BluetoothConnection bluetoothDevice;
    private Handler handler;

    private void initTitleAndBluetooth() {
        setTitleText(getString(R.string.setting_watch_update));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        app = (VitaPhoneApplication) getApplication();
        bluetoothDevice = app.getDeviceConnection().getBluetoothHandler();
        handler = new Handler(this);
    }

    private void initViews() {
        updateButton = (Button) findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);
        versionNameText = (TextView) findViewById(R.id.tv_version_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_update);
        initTitleAndBluetooth();
        initViews();
        releaseUpdater();
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 40001:
                // Message 40001 must carry the version name as a String in obj, since it is cast
                // and shown as it is.
                String versionName = (String) msg.obj;
                versionNameText.setText(versionName);
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Releases the manager and sets the field to null, so the release in onDestroy is skipped
     * afterwards.
     */
    private void releaseUpdater() {
        if (updater != null) {
            updater.release();
            updater = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updater != null) {
            updater.release();
        }
    }
}
