/*
 * Hands every message this Handler receives to each registered BluetoothCallback, in the order
 * they were added, on the thread of the Looper it was built on.
 */
package com.draralor.vitaphone.device.bluetooth;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class BluetoothConnection extends Handler {

  private List<BluetoothCallback> listeners = new ArrayList<BluetoothCallback>();

  public static interface BluetoothCallback {

    void onMessage(Message message);
  }

  public void addListener(BluetoothCallback listener) {

    this.listeners.add(listener);
  }

  public void removeListener(BluetoothCallback listener) {

    this.listeners.remove(listener);
  }

  @Override
  public void handleMessage(Message msg) {

    // The size is re-read on each pass, so changing the list during dispatch throws no
    // ConcurrentModificationException.
    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i).onMessage(msg);
    }
  }

}
