/*
 * Holds one SpO2 list row: device type, saturation, measurement time, start and end times and fid.
 * Unlike the other list beans here, it is not Serializable.
 */
package com.draralor.vitaphone.bean.reportbeans;

public class ListViewSpo2DataBean {

	private int deviceType;

	private long celiangshijian;

	private int saturation;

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
	 * -1 in deviceType, saturation and celiangshijian marks them unset. sts, ets and fid stay 0.
	 */
	public ListViewSpo2DataBean()
	{
		deviceType = -1;
		saturation = -1;
		celiangshijian = -1;
	}
	

	/**
	 * Fills only the three given fields, leaving sts, ets and fid at 0.
	 */
	public ListViewSpo2DataBean(int deviceType, int saturation, long celiangshijian) {
		super();
		this.deviceType = deviceType;
		this.saturation = saturation;
		this.celiangshijian = celiangshijian;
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

	public int getSaturation() {
		return saturation;
	}
	public long getSts() {
		return sts;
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


	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}
	public void setSts(long sts) {
		this.sts = sts;
	}

}
