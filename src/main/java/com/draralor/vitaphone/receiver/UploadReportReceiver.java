/*
 * Delays report uploads triggered by an uploadReport broadcast. onReceive wraps the serialized
 * UploadFileTable in message 1000 and posts it 10 seconds later to a Handler that calls back into
 * handleMessage. There, if the network is available, the report is uploaded, and a response code
 * of 0 or 121 marks the table's entry with upload state 1. Otherwise nothing happens and nothing
 * is retried.
 */
package com.draralor.vitaphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.UploadFileTable;
import com.draralor.vitaphone.util.NetworkUtils;

/**
 * 上传报告文件接收器
 */

public class UploadReportReceiver extends BroadcastReceiver implements Handler.Callback {

    /**
     * Set by onReceive and read later in handleMessage; a second broadcast replaces it.
     */
    private Context context;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                if (NetworkUtils.isNetworkAvailable(context)) {
                    final UploadFileTable table = (UploadFileTable) msg.obj;
                    // 上传报告
                    UploadRequest uploadRequest = new UploadRequest(new ResponseCallback(){
                        @Override
                        public void onResponse(int code, Object result, int isFrom, int type) {
                            if (code == 0) {
                                UploadFileTable.updateIsUploadState(table.getMeaNum(), 1, table.getType());
                            } else if (code == 121) {
                                UploadFileTable.updateIsUploadState(table.getMeaNum(), 1, table.getType());
                            }
                        }
                    });
                    uploadRequest.uploadDynamicReport(table);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run afterwards as well.
        return false;
    }

    @Override
    public void onReceive(Context mContext, Intent intent) {
        String action = intent.getAction();
        if (action.equals("uploadReport")) {
            context = mContext;
            // The Handler binds to the looper of the thread running onReceive.
            Handler handler = new Handler(this);
            UploadFileTable table1 = (UploadFileTable) intent.getSerializableExtra("TABLE");
            Message msg = new Message();
            msg.what = 1000;
            msg.obj = table1;
            handler.sendMessageDelayed(msg, 10000);
        }
    }
}
