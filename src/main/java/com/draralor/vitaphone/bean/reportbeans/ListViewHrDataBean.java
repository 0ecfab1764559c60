/*
 * Holds one heart-rate list row: device type, measurement time, average, minimum and maximum rate,
 * category, start and end times, fid and a data file path, all exposed through getters and
 * setters.
 */
package com.draralor.vitaphone.bean.reportbeans;

import java.io.Serializable;

public class ListViewHrDataBean implements Serializable {


	private int deviceType;

	private long celiangshijian;

	private int hr;

	/**
	 * 分类
	 */
	private String category;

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
	 * 最小心率
	 */
	private int minhr;
	/**
	 * 最大心率
	 */
	private int maxhr;
	
	
	/**
	 * 心率数据文件
	 */
	private String rtFile ;
	
	/**
	 * Sets deviceType, celiangshijian and hr to -1 as an unset marker. category and rtFile stay
	 * null, and minhr, maxhr, sts, ets and fid stay 0.
	 */
	public ListViewHrDataBean()
	{
		deviceType = -1;
		celiangshijian = -1;
		hr = -1;
	}
	

	/**
	 * Fills only the three given fields. minhr, maxhr, sts, ets and fid stay 0, and category and
	 * rtFile stay null.
	 */
	public ListViewHrDataBean(int deviceType, long celiangshijian, int hr) {
		super();
		this.deviceType = deviceType;
		this.celiangshijian = celiangshijian;
		this.hr = hr;
	}

	public String getCategory() {
		return category;
	}

	public long getCeliangshijian() {
		return celiangshijian;
	}

	public int getDeviceType() {
		return deviceType;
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

	public int getMaxhr() {
		return maxhr;
	}

	public int getMinhr() {
		return minhr;
	}

	public String getRtFile() {
		return rtFile;
	}
	public long getSts() {
		return sts;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCeliangshijian(long celiangshijian) {
		this.celiangshijian = celiangshijian;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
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

	public void setMaxhr(int maxhr) {
		this.maxhr = maxhr;
	}

	public void setMinhr(int minhr) {
		this.minhr = minhr;
	}
	public void setRtFile(String rtFile) {
		this.rtFile = rtFile;
	}
	public void setSts(long sts) {
		this.sts = sts;
	}

}
