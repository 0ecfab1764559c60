/*
 * Requests calibration coefficients from the server and turns the reply into a ChangeCaliValueBean
 * for a CalibrationCallback. requestCalibration sends a download request through UploadRequest,
 * and the reply comes back through onResponse. onResponse handles only the
 * download_three_calibrate request type, parses the payload when the transport state is 0, and
 * hands the state, the parsed status and the bean to the callback. The callback can be given to
 * the constructor or set later with setCallback; while it is null, results are dropped.
 */
package com.draralor.vitaphone.measure;

import android.text.TextUtils;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.ChangeCaliValueBean;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.util.JsonUtils;
import com.bravitec.app.support.Logger;

import org.json.JSONObject;

public class CalibrationManager implements ResponseCallback {
    private static final String TAG = CalibrationManager.class.getSimpleName();
    private UploadRequest requestSender;
    private CalibrationCallback callback;

    public CalibrationManager() {
        requestSender = new UploadRequest(this);
    }

    public CalibrationManager(CalibrationCallback callback) {
        this.callback = callback;
        requestSender = new UploadRequest(this);
    }

    /**
     * 返回服务器的status，1为成功；
     * 没有标定系数或系数个数不符时返回3
     */
    private int parseCalibration(Object data, ChangeCaliValueBean bean) {
        // The payload must be a JSONObject; any other type throws ClassCastException here before
        // any field is read.
        JSONObject mData = (JSONObject) data;
        int status = JsonUtils.getInt(mData, "status", 0);
        if (status == 1) {
            bean.setCid(JsonUtils.getLong(mData, "cid", 0));
            JsonUtils.getLong(mData, "pid", 0);
            bean.setBptag(JsonUtils.getString(mData, "bptag"));
            bean.setSts(0);
            bean.setEts(0);
            bean.setBptagNumber(JsonUtils.getInt(mData, "serial", 0));
            String ide = JsonUtils.getString(mData, "ide");
            if (TextUtils.isEmpty(ide)) {
                bean.setIde("");
            } else {
                bean.setIde(ide);
            }
            bean.setAge(JsonUtils.getInt(mData, "age"));
            // Sex is read from the "agent" key: only 1 stays 1, and every other value becomes 0.
            int sex = JsonUtils.getInt(mData, "agent");
            bean.setSex(sex == 1 ? 1 : 0);
            bean.setHeight(JsonUtils.getInt(mData, "height"));
            bean.setWeight(JsonUtils.getFloat(mData, "weight"));
            int drung = JsonUtils.getInt(mData, "drug");
            // Any nonzero drug value is stored as 1, so 2 and 1 both become 1.
            bean.setGxyyclm(drung == 0 ? 0 : 1);
            int posture = JsonUtils.getInt(mData, "posture");
            // Server posture codes are shifted down by one (1→0, 2→1, 3→2); any other value, such
            // as 0 or 5, passes through unchanged.
            if (posture == 1) {
                posture = 0;
            } else if (posture == 2) {
                posture = 1;
            } else if (posture == 3) {
                posture = 2;
            }
            bean.setPsition(posture);
            bean.setSys(JsonUtils.getInt(mData, "sys"));
            bean.setDia(JsonUtils.getInt(mData, "dia"));
            int size = JsonUtils.getInt(mData, "size");
            bean.setCaliValidCount(size);
            String pmco = JsonUtils.getString(mData, "pmco");
            if (TextUtils.isEmpty(pmco)) {//没有标定系数
                status = 3;
            } else {
                String[] locations = pmco.split(",");
                Logger.info(TAG, "参数个数：" + locations.length);
                // The comma-separated coefficient count must equal "size": "1.2,3.4,5.6" with size
                // 3 fills a three-float array, while the same string with size 4 sets status 3 and
                // stores no array.
                if (locations != null && locations.length == size) {
                    float[] dataArray = new float[locations.length];
                    for (int i = 0; i < dataArray.length; i++) {
                        // A piece that is not a number throws NumberFormatException, which is not
                        // caught here.
                        dataArray[i] = Float.valueOf(locations[i]);
                    }
                    bean.setCaliArray(dataArray);
                    Logger.info(TAG, "标定系数：" + bean.toString());
                } else {
                    status = 3;
                }
            }
        }
        return status;
    }

    @Override
    public void onResponse(int state, Object data, int requestType, int sessionID) {
        if (requestType == R.string.download_three_calibrate) {
            //下载标定系数
            int ret = 0;
            ChangeCaliValueBean bean = new ChangeCaliValueBean();
            // Only a zero transport state is parsed; otherwise ret stays 0 and the callback gets
            // an empty bean.
            if (state == 0) {
                ret = parseCalibration(data, bean);
            }
            if (callback != null) {
                callback.onCalibrationResult(state, ret, bean);
            }
        }
    }

    public void setCallback(CalibrationCallback callback) {
        this.callback = callback;
    }

    /**
     * The device type picks the third argument: D1 sends 410, and H1 and every other type send
     * 412.
     */
    public void requestCalibration(String width, int caliCount) {
        if(DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
            requestSender.downloadThreeCalibrate(width, caliCount, 412);
        } else if(DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
            requestSender.downloadThreeCalibrate(width, caliCount, 410);
        } else {
            requestSender.downloadThreeCalibrate(width, caliCount, 412);
        }

    }

    /**
     * code is the status returned by parseCalibration, which is 1 on success and 3 for missing or
     * mismatched coefficients, or 0 when the transport state was nonzero and nothing was parsed.
     */
    public interface CalibrationCallback {
        void onCalibrationResult(int state, int code, ChangeCaliValueBean data);
    }
}
