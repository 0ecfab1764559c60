/*
 * Drives Bluetooth LE scanning and connection to a watch through the platform adapter and a
 * BluetoothConnector. Public calls start the work, and the timing runs through one Handler on the
 * constructor's thread. A start posts a 6000 ms timeout, and a worker thread turns the adapter on
 * if needed and then posts the message that starts the LE scan. The timeout stops the scan and
 * notifies the listener. onLeScan reports devices whose name begins with "vita" to a ScanListener;
 * during a targeted search started by scanForDevice, it stops scanning when the saved MAC address
 * appears and hands that device to the connector 200 ms later.
 */
package com.draralor.vitaphone.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnector;
import com.draralor.vitaphone.device.bluetooth.h1.ScanListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The class is its own LE scan callback and Handler callback, so each stopLeScan(this) matches the
 * startLeScan(this) made in handleMessage.
 */
public class BluetoothDeviceController implements BluetoothAdapter.LeScanCallback, Handler.Callback,
        DeviceController {
    private static final String TAG = BluetoothDeviceController.class
            .getSimpleName();
    /**
     * Delay in milliseconds before MSG_TIME_OUT ends a scan; each restart of the scan re-arms it
     * for the full 6000 ms.
     */
    private static final int CONNECT_TIMEOUT = 6000;
    private static final int MSG_CONNECT = 1001;
    /**
     * This is a message id, not a duration; the timeout length is CONNECT_TIMEOUT.
     */
    private static final int MSG_TIME_OUT = 10000;

    private static final int MSG_START_RETRY_SEARCH = 10002;

    private Context context;
    private BluetoothAdapter adapter;
    private Handler handler;
    private BluetoothConnector connector;

    /**
     * Set when a targeted search starts and cleared the first time onLeScan sees the saved
     * address, so the connect is posted once per search; it is volatile because the scan callback
     * reads and writes it as well.
     */
    private volatile boolean scanning = false;
    /**
     * True from a start until stopScan or the timeout. While it is true, further startScan and
     * scanForDevice calls start no new scan, although scanForDevice still arms auto-connect on the
     * running one.
     */
    private boolean searching = false;
    /**
     * True only for a search started by scanForDevice. It enables the auto-connect in onLeScan
     * and, if it is still set at timeout, the report to the connection handler.
     */
    private boolean scanRequested;
    /**
     * Holds the addresses already reported to the listener; it is used as a set, with the address
     * as both key and value, and is cleared at each startScan.
     */
    private Map<String, String> foundDevices;
    private ScanListener listener;

    public BluetoothDeviceController(Context context) {
        this.context = context;
        foundDevices = new HashMap<String, String>();
        // Handler(Callback) binds to the calling thread's Looper, so the controller must be built
        // on a thread that has one; handleMessage then runs there.
        handler = new Handler(this);
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        connector = new BluetoothConnector(context);
        searching = false;
        scanRequested = false;
    }

    /**
     * Starts a targeted search for the saved watch. The enable call runs off the calling thread.
     * The scan itself starts from MSG_START_RETRY_SEARCH after 0 ms, or after 2000 ms when the
     * adapter had to be turned on first.
     */
    private void startScanWithTimeout() {
        scanning = true;
        scanRequested = true;
        if (!searching) {
            searching = true;

            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_TIME_OUT, CONNECT_TIMEOUT);
            }
            new Thread(new Runnable() {
                public void run() {
                    long retryDelay = 0;
                    if (!adapter.isEnabled()) {
                        adapter.enable();
                        retryDelay = 2000;
                    }
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(MSG_START_RETRY_SEARCH, retryDelay);
                    }
                }
            }).start();
        }
    }

    /**
     * Turns the adapter on from a worker thread; it does nothing when there is no adapter or it is
     * already on.
     */
    public void enableBluetooth() {
        if (adapter != null && !adapter.isEnabled()) {
            new Thread(new Runnable() {
                public void run() {
                    adapter.enable();
                }
            }).start();
        }
    }

    /**
     * Starts a discovery scan that reports devices to the listener without connecting. A call made
     * while a search is running is ignored, including its listener. It waits 5000 ms before
     * scanning when it has to turn the adapter on.
     */
    public void startScan(ScanListener listener) {
        // Cleared even when a search is already running, which also turns off that search's
        // auto-connect and timeout report.
        scanRequested = false;
        if (!searching) {
            searching = true;
            this.listener = listener;
            foundDevices.clear();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_TIME_OUT, CONNECT_TIMEOUT);
            }
            new Thread(new Runnable() {
                public void run() {
                    long retryDelay = 0;
                    if (!adapter.isEnabled()) {
                        adapter.enable();
                        retryDelay = 5000;
                    }
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(MSG_START_RETRY_SEARCH, retryDelay);
                    }
                }
            }).start();
        }
    }

    /**
     * When connected, it re-enables the adapter if the connector needed more than one attempt,
     * then starts a targeted search. When disconnected, it turns an off adapter back on, marks the
     * shared DeviceInfo as disconnected, closes the link and reconnects straight to macAddr.
     */
    public void onConnectStateChanged(String macAddr, boolean connected) {
        if (connector != null && connected) {
            if (connector.getConnectAttempts() > 1) {
                adapter.enable();
            }
            double ra = Math.random();
            if (ra > 0.5) {
            }
            scanForDevice();
        } else if (adapter != null) {
            if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
                enableBluetooth();
            }
            DeviceInfo.getInstance().setConnectState(false);
            disconnectDevice();
            if (connector != null) {
                connector.connect(adapter, macAddr);
            }
        }
    }

    /**
     * Connects to the saved watch by its address, as the reconnect in onConnectStateChanged does;
     * with enable set, an adapter that is off is turned on first.
     */
    @Override
    public void connect(String macAddr, boolean enable) {
        if (enable && adapter != null && adapter.getState() == BluetoothAdapter.STATE_OFF) {
            enableBluetooth();
        }
        if (connector != null) {
            connector.connect(adapter, macAddr);
        }
    }

    @Override
    public void scanForDevice() {
        if (adapter != null) {
            startScanWithTimeout(); // 启动扫描过程
        }
    }

    @Override
    public void disconnectDevice() {
        if (connector != null) {
            connector.disconnect();
        }
    }

    /**
     * Turns the adapter off and closes the connector; the connector object is kept, so
     * getDeviceCommands and getBluetoothHandler reuse it.
     */
    public void disableBluetooth() {
        if (adapter != null) {
            adapter.disable();
        }
        if (connector != null) {
            connector.close();
        }
    }

    /**
     * Clears both flags first so that late onLeScan results cannot trigger a connect. The LE scan
     * then stops on a worker thread and the pending timeout is dropped, so no onScanFinished
     * follows and the listener stays set.
     */
    public void stopScan() {
        scanRequested = false;
        searching = false;
        if (adapter != null) {
            new Thread(new Runnable() {
                public void run() {
                    adapter.stopLeScan(BluetoothDeviceController.this);
                }
            }).start();
        }
        if (handler != null) {
            handler.removeMessages(MSG_TIME_OUT);
        }
    }

    @Override
    public DeviceCommands getDeviceCommands() {
        if (connector == null) {
            connector = new BluetoothConnector(context);
        }
        return connector.getCommands();
    }

    @Override
    public BluetoothConnection getBluetoothHandler() {

        // Creates the connector on demand, and its dispatcher if the connector has none, so a
        // dispatcher is always requested from a live connector.
        if (connector == null) {
            connector = new BluetoothConnector(context);
        }
        if (connector.getDispatcher() == null) {
            connector.resetDispatcher();
        }

        return connector.getDispatcher();
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The scan window is over: it stops the LE scan, and if a targeted search never found
            // the saved address, it sends what 100003 to the connection handler. Both flags are
            // then reset, and the listener gets onScanFinished once before it is dropped.
            case MSG_TIME_OUT:
                if (adapter != null) {
                    new Thread(new Runnable() {
                        public void run() {

                            adapter.stopLeScan(BluetoothDeviceController.this);

                        }
                    }).start();
                }
                if (scanRequested) {
                    BluetoothConnection handle = this.getBluetoothHandler();
                    if (handle != null) {
                        handle.obtainMessage(100003, 0, 0).sendToTarget();
                    }
                }
                scanRequested = false;
                searching = false;
                if (listener != null) {
                    listener.onScanFinished();
                    listener = null;
                }
                break;
            // Re-arms the timeout so the full 6000 ms counts from the actual scan start rather
            // than from the request, then stops and restarts the scan so that only one scan with
            // this callback is registered.
            case MSG_START_RETRY_SEARCH:
                handler.removeMessages(MSG_TIME_OUT);
                handler.sendEmptyMessageDelayed(MSG_TIME_OUT, CONNECT_TIMEOUT);
                if (adapter != null) {
                    new Thread(new Runnable() {
                        public void run() {
                            adapter.stopLeScan(BluetoothDeviceController.this);
                            adapter.startLeScan(BluetoothDeviceController.this);
                        }
                    }).start();
                }
                break;
            // Runs 200 ms after onLeScan matched the saved address, and connects to that device
            // object.
            case MSG_CONNECT:
                scanRequested = false;
                if (connector != null) {
                    connector.connect(adapter, (BluetoothDevice) msg.obj);
                }
                break;
        }
        return false;
    }

    /**
     * Makes two independent checks per result: a name starting with "vita" and longer than four
     * characters reports the device once per address; then a match with the saved MAC during a
     * targeted search ends the search and schedules the connect.
     */
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        String macAddr = DeviceInfo.getInstance().getDeviceMAC();

        String device_name = device.getName();
        if (!TextUtils.isEmpty(device_name) && device_name.length() > 4
                && TextUtils.equals("vita", device_name.substring(0, 4))) {
            if (listener != null && TextUtils.isEmpty(foundDevices.get(device.getAddress()))) {
                foundDevices.put(device.getAddress(), device.getAddress());
                listener.onDeviceFound(device, "");
            }
        } else {
            if (TextUtils.isEmpty(device_name)) {
                // unnamed devices may still carry the name in the advertisement record
                String strScanRecord = new String(scanRecord);
                if (strScanRecord.contains("vita")) {
                    try {
                        // Takes the 13 characters starting at the first "vita" as the name; if
                        // fewer remain in the record, substring throws, and the catch only prints
                        // the exception.
                        String name = strScanRecord.substring(strScanRecord.indexOf("vita"),
                                strScanRecord.indexOf("vita") + 13);
                        if (listener != null) {
                            foundDevices.put(device.getAddress(), device.getAddress());
                            listener.onDeviceFound(device, name);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        // Only the first match per search passes, because scanning is cleared here; the connect
        // then runs from the handler 200 ms later rather than inside this callback.
        if (TextUtils.equals(macAddr, device.getAddress()) && scanRequested && scanning) {
            scanning = false;
            stopScan();
            if (this.handler != null) {
                this.handler.removeMessages(MSG_TIME_OUT);
            }

            Message msg = new Message();
            msg.what = MSG_CONNECT;
            msg.obj = device;
            if (handler != null) {
                handler.sendMessageDelayed(msg, 200);
            }

        }
    }

}
