/*
 * Lazily created singleton that holds one session's name, address, and start and end times for
 * other code to set and read. It does no checking, so the times stay 0 and the strings stay null
 * until they are set.
 */
package com.draralor.vitaphone.measure;

public class SessionInfo {
    private static SessionInfo instance;
    private String name;
    private long startTime;
    private long endTime;
    private String address;

    public static SessionInfo getInstance() {
        if(instance == null) {
            instance = new SessionInfo();
        }
        return instance;
    }

    private SessionInfo() {

    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }
}
