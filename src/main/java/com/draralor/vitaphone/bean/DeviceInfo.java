/*
 * Describes a Bluetooth device and its binding to a user: id, name, MAC, pair code, Bluetooth and
 * device type, bind and connection state, work state and version. getInstance hands out one shared
 * instance, while createFromJSONObject builds separate instances from JSON. Data parsed that way
 * does not reach the shared instance unless it is copied over. cleanDeviceInfo resets the identity
 * and connection fields of whatever instance it is given, and the static getDeviceName maps a
 * numeric type id to a display name.
 */
package com.draralor.vitaphone.bean;

import android.bluetooth.BluetoothDevice;

import com.draralor.vitaphone.util.JsonUtils;

import org.json.JSONObject;

public class DeviceInfo {
    public static final int BLE_BLUETOOTH = 2;      //低功耗蓝牙
    public static final int CLA_BLUETOOTH = 1;      //经典蓝牙

    /**
     * Defaults to BLE_BLUETOOTH until setBluetoothType is called.
     */
    private int bluetoothType = BLE_BLUETOOTH;

    public static final int DEVICE_PAD = 1;         //PAD设备
    public static final int DEVICE_WATCH = 2;       //智能手表
    public static final int DEVICE_H1 = 3;                //H1
    public static final int DEVICE_F1 = 4;          //F1
    public static final int DEVICE_D1 = 5;          //D1

    /**
     * The BIND_STATUS codes are not consecutive (0, 1, 2, 6 and 7), so compare against the
     * constants rather than against ranges.
     */
    public static final int BIND_STATUS_NONE = 0;               //未绑定
    public static final int BIND_STATUS_INIT_FREE = 7;          //第一次解綁定
    public static final int BIND_STATUS_INIT_BIND = 1;          //第一次綁定
    public static final int BIND_STATUS_SUCCESS_BIND = 2;       //成功綁定
    public static final int BIND_STATUS_SUCCESS_FREE = 6;       //成功解綁定


    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static DeviceInfo instance = null;
    /**
     * deviceId and deviceName start as empty strings, but cleanDeviceInfo sets them to null, so
     * callers must handle both.
     */
    private String deviceId = "";      //设备ID
    private String deviceName = "";   //设备名称
    private String paireCode = "1234";//绑定码
    private String userId;           //用户Id
    private boolean isBind = false;        //是否绑定
    private boolean connectState;    //是否连接
    private int workState;          //工作状态
    private int type;//1 pad 2 watch 3 h1 4 F1 5 D1
    private int bindState;//BIND_STATUS_* 之一
    private String deviceMAC;

    private boolean isEnabledConnect;

    private BluetoothDevice bluetoothDevice;

    private String version;

    /**
     * Always returns a new instance, never null; with a null json, every field keeps its default.
     * Only id, status and the macAddress inside the metamap object are stored, with status
     * becoming bindState.
     */
    public static DeviceInfo createFromJSONObject(JSONObject json) {

        DeviceInfo deviceInfo = new DeviceInfo();
        if (null != json) {
            String id = JsonUtils.getString(json, "id");
            String tid = JsonUtils.getString(json, "tid");
            int status = JsonUtils.getInt(json, "status");

            JSONObject deviceJson = JsonUtils.getJsonObject(json,"metamap");

            String macAddress = JsonUtils.getString(deviceJson, "macAddress");

            deviceInfo.setDeviceId(id);
            deviceInfo.setDeviceMAC(macAddress);
            deviceInfo.setBindState(status);
        }

        return deviceInfo;
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Acts on the argument, not on this, so passing the shared instance clears it. It resets the
     * bind and connection flags and sets id, MAC, name and userId to null. bindState, type,
     * workState, version, bluetoothDevice and the pair code are left as they were.
     */
    public void cleanDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            deviceInfo.setBind(false);
            deviceInfo.setConnectState(false);
            deviceInfo.setDeviceId(null);
            deviceInfo.setDeviceMAC(null);
            deviceInfo.setDeviceName(null);
            deviceInfo.setUserId(null);
        }
    }

    public int getBindState() {
        return bindState;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getBluetoothType() {
        return bluetoothType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceMAC() {
        return deviceMAC;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPaireCode() {
        return paireCode;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getVersion() {
        return version;
    }

    public int getWorkState() {
        return workState;
    }

    public boolean isBind() {
        return isBind;
    }

    public boolean isConnectState() {
        return connectState;
    }

    public boolean isEnabledConnect() {
        return isEnabledConnect;
    }

    public void setBind(boolean isBind) {
        this.isBind = isBind;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setBluetoothType(int bluetoothType) {
        this.bluetoothType = bluetoothType;
    }

    public void setConnectState(boolean connectState) {
        this.connectState = connectState;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceMAC(String deviceMAC) {
        this.deviceMAC = deviceMAC;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setEnabledConnect(boolean isEnabledConnect) {
        this.isEnabledConnect = isEnabledConnect;
    }

    public void setPaireCode(String paireCode) {
        this.paireCode = paireCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWorkState(int workState) {
        this.workState = workState;
    }

    @Override
    public String toString() {
        // Covers only deviceId, deviceName, paireCode, userId, isBind, connectState and workState.
        return "BlueToothInfo [deviceId=" + deviceId + ", deviceName=" + deviceName + ", paireCode=" + paireCode + ", userId=" + userId + ", isBind=" + isBind + ", connectState=" + connectState + ", workState="
                + workState +  "]";
    }

    // Maps a numeric device type id to its display name
    public static String getDeviceName(int deviceTypeId){
        String strName = "";

        // 406, 407, 409 and 410 give Discovery 1, and every other id, listed or not, gives
        // Vita_H1. For example, 409 returns Discovery 1, while 402 or 999 return Vita_H1.
        switch (deviceTypeId){
            case 406:
            case 407:
            case 409:
            case 410:
                strName = "Discovery 1";
                break;
            case 402:
            case 404:
            case 405:
            case 411:
            case 412:
                strName = "Vita_H1";
                break;
            default:
                strName = "Vita_H1";
                break;
        }

        return strName;
    }
}
