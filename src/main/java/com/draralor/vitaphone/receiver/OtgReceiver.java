/*
 * Reacts to media eject and mount broadcasts by deciding whether to open OtgSyncDialogActivity. On
 * eject, the dialog opens only when every tracked activity is a sync dialog or none are tracked.
 * On mount, it opens with the mounted path as the oldPath extra. Any other action opens nothing.
 */
package com.draralor.vitaphone.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.device.OtgSyncDialogActivity;
import com.draralor.vitaphone.measure.SyncController;
import com.bravitec.app.support.Logger;

/**
 * OTG广播接器
 */

public class OtgReceiver extends BroadcastReceiver {
    private static final String TAG = OtgReceiver.class.getSimpleName();
    private SyncController listener;

    public void setListener(SyncController listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context mContext, Intent intent) {
        String tag = "OTG广播器：";
        String action = intent.getAction();
        Logger.info(TAG,tag + action);
        Intent intent2 = new Intent(mContext, OtgSyncDialogActivity.class);
        // An exception while reading the activity list is printed and ends the method without
        // starting anything.
        if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            Logger.info(TAG,tag + "OTG断开");
            // 监听退出事件
            try {
                if (VitaPhoneApplication.getInstance() != null  && VitaPhoneApplication.getInstance().getActivities() != null) {
                    // A single non-dialog activity sets the intent to null, and later iterations
                    // cannot restore it.
                    for (Activity activity : VitaPhoneApplication.getInstance().getActivities()) {
                        // 只要有一个不是同步对话框的界面，就不启动
                        if (!(activity instanceof OtgSyncDialogActivity)) {
                            intent2 = null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            Logger.info(TAG,tag + "OTG连接");
            // An empty path cancels the launch rather than passing an empty extra.
            String path = intent.getData().getPath();
            if (!TextUtils.isEmpty(path)) {
                intent2.putExtra("oldPath", path);
            } else {
                intent2 = null;
            }
        } else {
            intent2 = null;
        }
        if (intent2 != null) {
            mContext.startActivity(intent2);
        }
    }
}
