/*
 * Resets the shared device bind state after a delay. scheduleBindReset posts message 1000, one
 * second later, to a Handler whose callback is this object. handleMessage then sets DeviceInfo's
 * bind state to none and, if a UI handler was given, posts 2001 to it. The constructor keeps only
 * the context and the UI handler.
 */
package com.draralor.vitaphone.calibration;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;

/**
 * 绑定控制器
 */
public class BindStateHandler implements Handler.Callback {
    private static final String TAG = BindStateHandler.class.getSimpleName();

    private Handler handler;
    private Handler uiHandler;
    private Context context;

    public BindStateHandler(Context c, BluetoothConnection bluetooth, DeviceCommands dc, Handler h) {
        context = c;
        uiHandler = h;
        // new Handler(this) binds to the Looper of the constructing thread, so construction needs
        // a thread with a Looper and the delayed reset runs on that thread.
        handler = new Handler(this);
    }

    public void release() {

    }

    public void scheduleBindReset() {
        // Earlier pending 1000 messages are not removed, so two calls within a second queue two
        // resets and two 2001 notifications.
        handler.sendEmptyMessageDelayed(1000, 1000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1000: // 延时1秒后将绑定状态置为0
            DeviceInfo.getInstance().setBindState(DeviceInfo.BIND_STATUS_NONE);
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(2001);
            }
            break;
        default:
            break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }
}
