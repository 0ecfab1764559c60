/*
 * Holds one blood-pressure list row: device type, sys and dia values, measurement time, data file
 * path, start and end times and fid, through getters and setters.
 */
package com.draralor.vitaphone.bean.reportbeans;

import java.io.Serializable;

public class ListViewNibpDataBean implements Serializable {
	
	private int deviceType;
	
	private int sys;
	
	private int dia;
	
	private long celiangshijian;
	
	private String rtFile;
	
	/**
	 * 开始时间
	 */
	private long sts;
	
	private long ets;
	
	private long fid;
	
	/**
	 * Uses -1 for device type, sys, dia and measurement time, and an empty rtFile, as unset
	 * markers. sts, ets and fid stay 0.
	 */
	public ListViewNibpDataBean()
	{
		deviceType = -1;
		sys = -1;
		dia = -1;
		celiangshijian = -1;
		rtFile = "";
	}

	/**
	 * rtFile stays null here, unlike the empty string from the no-arg constructor, so a caller of
	 * getRtFile may see either.
	 */
	public ListViewNibpDataBean(int deviceType, int sys, int dia, long celiangshijian) {
		super();
		this.deviceType = deviceType;
		this.sys = sys;
		this.dia = dia;
		this.celiangshijian = celiangshijian;
	}

	public long getCeliangshijian() {
		return celiangshijian;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public int getDia() {
		return dia;
	}

	public long getEts() {
		return ets;
	}

	public long getFid() {
		return fid;
	}

	public String getRtFile() {
		return rtFile;
	}

	public long getSts() {
		return sts;
	}

	public int getSys() {
		return sys;
	}

	public void setCeliangshijian(long celiangshijian) {
		this.celiangshijian = celiangshijian;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setDia(int dia) {
		this.dia = dia;
	}

	public void setEts(long ets) {
		this.ets = ets;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public void setRtFile(String rtFile) {
		this.rtFile = rtFile;
	}

	public void setSts(long sts) {
		this.sts = sts;
	}

	public void setSys(int sys) {
		this.sys = sys;
	}
	
	/**
	 * Lists deviceType, sys, dia, celiangshijian, sts and rtFile, and leaves out ets and fid.
	 */
	@Override
	public String toString() {
		return "ListViewNibpDataBean [deviceType=" + deviceType + ", sys=" + sys + ", dia=" + dia + ", celiangshijian=" + celiangshijian + ", sts=" + sts + ", rtFile=" + rtFile + "]";
	}
	
}
