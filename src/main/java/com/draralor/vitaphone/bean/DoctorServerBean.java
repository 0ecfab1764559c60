/*
 * Holds the state of one doctor consultation session: the doctor's account, total and remaining
 * session counts, start time, allowed length, an in-progress flag and the consultation text. It
 * only stores values. No method compares the counts, checks the start time against the duration or
 * changes the flag, so callers must keep these consistent.
 */
package com.draralor.vitaphone.bean;

/**
 * The defaults start a new bean with one session in total, none remaining, a start time of 0 and a
 * length of 1000 * 60 * 15 = 900000 ms, which is 15 minutes.
 */
public class DoctorServerBean {
    //医生账号
    private String doctorAccount = "vt10000000000000001";
    //医生服务回话总数
    private int serverTotalCount = 1;
    //医生服务回话剩余总数
    private int serverSurplusCount = 0;
    //回话已开启服务时间
    private long serverStartTime = 0;
    //会话服务时长(毫秒)
    private long serverMillisTime = 1000 * 60 * 15;
    //会话是否已开启
    private boolean isServerIng = false;
    //咨询信息
    private String consultInfo;

    public String getConsultInfo() {
        return consultInfo;
    }

    public String getDoctorAccount() {
        return doctorAccount;
    }

    public long getServerMillisTime() {
        return serverMillisTime;
    }

    public long getServerStartTime() {
        return serverStartTime;
    }

    public int getServerSurplusCount() {
        return serverSurplusCount;
    }

    public int getServerTotalCount() {
        return serverTotalCount;
    }

    public boolean isServerIng() {
        return isServerIng;
    }

    public void setConsultInfo(String consultInfo) {
        this.consultInfo = consultInfo;
    }

    public void setDoctorAccount(String doctorAccount) {
        this.doctorAccount = doctorAccount;
    }

    public void setServerIng(boolean serverIng) {
        isServerIng = serverIng;
    }

    public void setServerMillisTime(long serverMillisTime) {
        this.serverMillisTime = serverMillisTime;
    }

    public void setServerStartTime(long serverStartTime) {
        this.serverStartTime = serverStartTime;
    }

    public void setServerSurplusCount(int serverSurplusCount) {
        this.serverSurplusCount = serverSurplusCount;
    }

    public void setServerTotalCount(int serverTotalCount) {
        this.serverTotalCount = serverTotalCount;
    }
}
