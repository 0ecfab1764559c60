/*
 * Holds one HRV list row read by HrvListAdapter: device type, sts used as the shown measurement
 * time, four scores, end time, fid and a data file path.
 */
package com.draralor.vitaphone.bean.reportbeans;

import java.io.Serializable;

public class ListViewHrvDataBean implements Serializable {

	private int deviceType;

	private long sts;			//测量开始时间(测量时间)
	private long ets;
	
	private int relax;			//疲劳度
	private int jsyl;			//精神压力
	private int ylzs;			//压力指数
	private int kynl;			//抗压能力
	
	
	private long fid;
	/**
	 * 数据文件路径
	 */
	private String rtFile;

	/**
	 * The four scores and deviceType start at -1. HrvListAdapter shows such scores as "--" and
	 * such a device as the spo2_watch icon. sts stays 0.
	 */
	public ListViewHrvDataBean()
	{
		deviceType = -1;
		relax = -1;
		jsyl = -1;
		kynl = -1;
		ylzs = -1;
	}
	
	/**
	 * Arguments follow the order relax, jsyl, kynl, ylzs, which differs from the field order.
	 * Swapping kynl and ylzs at a call site still compiles but fills the wrong scores. ets and fid
	 * stay 0.
	 */
	public ListViewHrvDataBean(int deviceType, int relax, int jsyl, int kynl, int ylzs, long sts) {
		super();
		this.deviceType = deviceType;
		this.relax = relax;
		this.jsyl = jsyl;
		this.kynl = kynl;
		this.ylzs = ylzs;
		this.sts = sts;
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

	public int getJsyl() {
		return jsyl;
	}

	public int getKynl() {
		return kynl;
	}

	public int getRelax() {
		return relax;
	}

	public String getRtFile() {
		return rtFile;
	}

	public long getSts() {
		return sts;
	}

	public int getYlzs() {
		return ylzs;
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

	public void setJsyl(int jsyl) {
		this.jsyl = jsyl;
	}

	public void setKynl(int kynl) {
		this.kynl = kynl;
	}

	public void setRelax(int relax) {
		this.relax = relax;
	}

	public void setRtFile(String rtFile) {
		this.rtFile = rtFile;
	}

	public void setSts(long sts) {
		this.sts = sts;
	}

	public void setYlzs(int ylzs) {
		this.ylzs = ylzs;
	}


}
