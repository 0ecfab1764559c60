/*
 * Plain holder for one debug trace entry: the Android version, app version and phone type it came
 * from, the class and method being traced, a progress value within that method, a parameter string
 * and a timestamp. It has only a no-argument constructor, so all strings start as null and the
 * numbers at 0 until set.
 */
package com.draralor.vitaphone.bean;

public class DebugBean {

    private String androidVer;
    private String appVersion;
    private String phoneType;
    private String className;
    private String methodName;
    private int methodProgress;
    private String params;
    private long ts;

    public DebugBean() {
    }

    public String getAndroidVer() {
        return androidVer;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public int getMethodProgress() {
        return methodProgress;
    }

    public String getParams() {
        return params;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public long getTs() {
        return ts;
    }

    public void setAndroidVer(String androidVer) {
        this.androidVer = androidVer;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setMethodProgress(int methodProgress) {
        this.methodProgress = methodProgress;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
