/*
 * Holds one ECG list row: device type, measurement time, the isnormal flag, result and data file
 * paths, start and end times, fid, heart-rate values and rhythm counters. Values are read and
 * written through plain getters and setters. The two constructors leave different defaults, so
 * code reading an instance needs to know which one built it.
 */
package com.draralor.vitaphone.bean.reportbeans;

import java.io.Serializable;

public class ListViewEcgDataBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the class stays
	 * serialization-compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int deviceType;

	private long celiangshijian;
	
	private int isnormal;
	/**
	 * 结果文件路径
	 */
	private String resultFile;

	private String rtFile;
	/**
	 * 开始时间
	 */
	private long sts;
	
	/**
	 * 结束时间
	 */
	private long ets;
	
	private long fid;
	
	/**
	 * 平均心率
	 */
	private int hr;
	/**
	 * 最小心率
	 */
	private int minHr;
	/**
	 * 最大心率
	 */
	private int maxHr;

	private int dxxl;
	
	/**
	 * 心动过速
	 */
	private int xdgs;
	
	/**
	 * 心动过缓
	 */
	private int xdgh;
	/**
	 * 心律不齐
	 */
	private int xlbq;
	
	/**
	 * Sets device type, measurement time, isnormal, sts and ets to -1, and both file paths to
	 * empty strings, so unfilled values can be told from real ones. fid, the heart-rate fields and
	 * the counters are not touched and stay 0.
	 */
	public ListViewEcgDataBean()
	{
		deviceType = -1;
		celiangshijian = -1;
		isnormal = -1;
		resultFile = "";
		rtFile = "";
		sts = -1;
		ets = -1;
	}
	

	/**
	 * Sets only the five given fields. sts and ets stay 0 rather than -1, and fid, the heart-rate
	 * fields and the counters also stay 0.
	 */
	public ListViewEcgDataBean(int deviceType, long celiangshijian, int isnormal, String resultFile, String rtFile) {
		super();
		this.deviceType = deviceType;
		this.celiangshijian = celiangshijian;
		this.isnormal = isnormal;
		this.resultFile = resultFile;
		this.rtFile = rtFile;
	}

	public long getCeliangshijian() {
		return celiangshijian;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public int getDxxl() {
		return dxxl;
	}

	public long getEts() {
		return ets;
	}

	public long getFid() {
		return fid;
	}

	public int getHr() {
		return hr;
	}

	public int getIsnormal() {
		return isnormal;
	}

	public int getMaxHr() {
		return maxHr;
	}

	public int getMinHr() {
		return minHr;
	}

	public String getResultFile() {
		return resultFile;
	}

	public String getRtFile() {
		return rtFile;
	}

	public long getSts() {
		return sts;
	}

	public int getXdgh() {
		return xdgh;
	}

	public int getXdgs() {
		return xdgs;
	}

	public int getXlbq() {
		return xlbq;
	}

	public void setCeliangshijian(long celiangshijian) {
		this.celiangshijian = celiangshijian;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setDxxl(int dxxl) {
		this.dxxl = dxxl;
	}

	public void setEts(long ets) {
		this.ets = ets;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public void setHr(int hr) {
		this.hr = hr;
	}

	public void setIsnormal(int isnormal) {
		this.isnormal = isnormal;
	}

	public void setMaxHr(int maxHr) {
		this.maxHr = maxHr;
	}

	public void setMinHr(int minHr) {
		this.minHr = minHr;
	}

	public void setResultFile(String resultFile) {
		this.resultFile = resultFile;
	}

	public void setRtFile(String rtFile) {
		this.rtFile = rtFile;
	}

	public void setSts(long sts) {
		this.sts = sts;
	}

	public void setXdgh(int xdgh) {
		this.xdgh = xdgh;
	}

	public void setXdgs(int xdgs) {
		this.xdgs = xdgs;
	}
	
	public void setXlbq(int xlbq) {
		this.xlbq = xlbq;
	}
	
}
