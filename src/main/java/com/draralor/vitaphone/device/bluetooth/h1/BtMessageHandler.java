/*
 * Builds android.os.Message objects for a BluetoothConnection target. Every send overload fills
 * the fields it lacks with 0 or null and funnels into the four-argument form.
 */
package com.draralor.vitaphone.device.bluetooth.h1;

import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;

public class BtMessageHandler {

    private BluetoothConnection target;

    public BtMessageHandler(BluetoothConnection target) {
        this.target = target;
    }

    protected void send(int what) {
        send(what, 0);
    }

    protected void send(int what, int arg1) {
        send(what, arg1, 0);
    }

    protected void send(int what, int arg1, int arg2) {
        send(what, null, arg1, arg2);
    }

    protected void send(int what, Object obj) {
        send(what, obj, 0, 0);
    }

    protected void send(int what, Object obj, int arg1, int arg2) {
        android.os.Message message = new android.os.Message();
        message.what = what;
        message.obj = obj;
        message.arg1 = arg1;
        message.arg2 = arg2;

        // With no target the message is dropped without error; setTarget can attach one later.
        if (target != null) {
            target.sendMessage(message);
        }
    }

    public void setTarget(BluetoothConnection target) {
        this.target = target;
    }

}
