/*
 * Holds a crash record: the stack trace text and its timestamp, each with a getter and setter,
 * plus androidVersion, phoneType and appVersion fields.
 */
package com.draralor.vitaphone.bean;

public class CrashBean {

    private String trace;
    private long ts;

    private String androidVersion;
    private String phoneType;
    private String appVersion;

    public CrashBean() {
    }

    public String getTrace() {
        return trace;
    }

    public long getTs() {
        return ts;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

}
