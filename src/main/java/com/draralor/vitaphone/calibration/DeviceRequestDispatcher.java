/*
 * Routes replies to device-related server requests to one of four optional callbacks, chosen by
 * the request's URL resource id. Every reply to its UploadRequest arrives in onResponse. For a
 * device-list reply, onResponse first copies the first device's id, MAC and bind state into the
 * DeviceInfo singleton and then notifies. Check, associate and dissociate replies are forwarded
 * unchanged, with connectionId as the last argument. Only the device-list listener has a setter
 * here, so the other three callbacks stay null and their replies reach no one.
 */
package com.draralor.vitaphone.calibration;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.bravitec.app.support.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 设备列表、绑定等
 */
public class DeviceRequestDispatcher implements ResponseCallback {
    private static final String TAG = DeviceRequestDispatcher.class.getSimpleName();

    private UploadRequest requestManager;
    private MeasureResultListener deviceListListener;
    private CheckDidCallback measureHandler;
    private AssocCallback assocCallback;
    private DissocCallback dissocCallback;

    public DeviceRequestDispatcher() {
        requestManager = new UploadRequest(this);
    }

    public interface MeasureResultListener {
        void onDeviceListResult(int state, int count, Object obj, int bindState); // 设备列表结果
    }

    public interface CheckDidCallback {
        void onCheckDid(int state, Object obj); // did check
    }

    public interface AssocCallback {
        void onAssoc(int state, Object obj, int state1); // did assoc
    }

    public interface DissocCallback {
        void onDissoc(int state, Object obj, int state1); // did dissoc
    }

    /**
     * Each dispatch method is a null-guarded forward, so a missing listener means the result is
     * ignored.
     */
    private void dispatchDeviceListResult(int state, int count, Object obj, int bindState) {
        if (deviceListListener != null) {
            deviceListListener.onDeviceListResult(state, count, obj, bindState);
        }
    }

    private void dispatchCheckDid(int state, Object obj) {
        if (measureHandler != null) {
            measureHandler.onCheckDid(state, obj);
        }
    }

    private void dispatchAssoc(int state, Object obj, int state1) {
        if (assocCallback != null) {
            assocCallback.onAssoc(state, obj, state1);
        }
    }

    private void dispatchDissoc(int state, Object obj, int state1) {
        if (dissocCallback != null) {
            dissocCallback.onDissoc(state, obj, state1);
        }
    }

    @Override
    public void onResponse(int state, Object obj, int urlId, int connectionId) {
        Logger.info(TAG, "state:" + state + ", " + obj);
        if (urlId == R.string.get_device_list) {
            if (state == 0) {
                // A successful device-list reply must carry a JSONArray; any other type fails this
                // cast.
                JSONArray deviceArray = (JSONArray) obj;
                // Only the first entry is copied, so further devices are ignored, and an empty
                // array leaves DeviceInfo unchanged.
                if (deviceArray.length() > 0) {
                    try {
                        DeviceInfo deviceInfo = DeviceInfo.createFromJSONObject(deviceArray
                                .getJSONObject(0));
                        DeviceInfo.getInstance().setDeviceId(deviceInfo.getDeviceId());
                        DeviceInfo.getInstance().setDeviceMAC(deviceInfo.getDeviceMAC());
                        DeviceInfo.getInstance().setBindState(deviceInfo.getBindState());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // count is the array length and bindState is read back from the singleton; e.g.
                // two devices give count 2 and the first device's bind state.
                dispatchDeviceListResult(state, deviceArray.length(), obj,
                        DeviceInfo.getInstance().getBindState());
                Logger.info(TAG, "---获取设备列表成功 ！" + obj);
            } else {
                // On failure both count and bindState are 0.
                dispatchDeviceListResult(state, 0, obj, 0);
            }
        } else if (urlId == R.string.check_did) { // 检查did是否存在
            dispatchCheckDid(state, obj);
        } else if (urlId == R.string.assoc_device) { // 关联设备信息
            // connectionId is passed through as the third argument, state1.
            dispatchAssoc(state, obj, connectionId);
        } else if (urlId == R.string.dissoc_device) { // 取消关联设备
            dispatchDissoc(state, obj, connectionId);
        }
    }

    public void setDeviceListListener(MeasureResultListener l) {
        deviceListListener = l;
    }

}
