/*
 * Snapshot of a device's work status: a state code, voltage, storage and the id of a continuous
 * measurement. All four are set together by the only constructor and can be changed afterwards
 * through setters.
 */
package com.draralor.vitaphone.bean;

public class DeviceWorkInfo {

    private int state;
    private int voltage;
    private int storage;
    private String continuousMeaId;

    /**
     * There is no no-argument constructor, so every instance needs all four values at creation.
     * Nothing here rejects a null continuousMeaId.
     */
    public DeviceWorkInfo(int state, int voltage, int storage, String continuousMeaId) {
        this.state = state;
        this.voltage = voltage;
        this.storage = storage;
        this.continuousMeaId = continuousMeaId;
    }

    public String getContinuousMeaId() {
        return continuousMeaId;
    }

    public int getState() {
        return state;
    }

    public int getStorage() {
        return storage;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setContinuousMeaId(String continuousMeaId) {
        this.continuousMeaId = continuousMeaId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStorage(int storage) {
        this.storage = storage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    @Override
    public String toString() {
        return "DeviceWorkInfo{" +
                "state=" + state +
                ", voltage=" + voltage +
                ", storage=" + storage +
                ", continuousMeaId='" + continuousMeaId + '\'' +
                '}';
    }
}
