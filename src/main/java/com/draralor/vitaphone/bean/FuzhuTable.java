/*
 * Holds one record of two separate sets of coded values for a pid, parsed from a server JSON
 * object by one of two factory methods. getTableFromJson fills the seven string fields from xjg to
 * xqg. getTableFromJson2 fills the four string and int pairs from zdgc to gyszu. Each factory
 * leaves the other set at null or 0. Both fill pid, ts and haid, and neither sets account, which
 * only setAccount writes.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import org.json.JSONObject;

public class FuzhuTable {
	/**
	 * Not filled by either factory method, so it stays null unless setAccount is called.
	 */
	private String account;
	private long pid;
	private long ts;
	/**
	 * Filled from the JSON key id rather than a key named haid.
	 */
	private long haid;

	private String xjg;
	private String ns;
	private String nsd;
	private String xqj;
	private String xqn;
	private String xql;
	private String xqg;

	private String zdgc;
	private int zdgcu;
	private String dmggdc;
	private int dmggdcu;
	private String gmddgc;
	private int gmddgcu;
	private String gysz;
	private int gyszu;
	
	/**
	 * Reads only pid, ts, id and the seven keys xjg to xqg; fields of the second set keep their
	 * defaults.
	 */
	public static FuzhuTable getTableFromJson(JSONObject jo)
	{
		FuzhuTable vt = new FuzhuTable();
		vt.setPid(JsonUtils.getLong(jo, "pid"));
		vt.setTs(JsonUtils.getLong(jo, "ts"));
		vt.setHaid(JsonUtils.getLong(jo, "id"));
		vt.setXjg(JsonUtils.getString(jo, "xjg"));
		vt.setNs(JsonUtils.getString(jo, "ns"));
		vt.setNsd(JsonUtils.getString(jo, "nsd"));
		vt.setXqj(JsonUtils.getString(jo, "xqj"));
		vt.setXqn(JsonUtils.getString(jo, "xqn"));
		vt.setXql(JsonUtils.getString(jo, "xql"));
		vt.setXqg(JsonUtils.getString(jo, "xqg"));
		return vt;
	}
	
	/**
	 * Reads only pid, ts, id and the keys of the four value and int pairs; xjg through xqg stay
	 * null.
	 */
	public static FuzhuTable getTableFromJson2(JSONObject jo){
		FuzhuTable vt = new FuzhuTable();
		vt.setPid(JsonUtils.getLong(jo, "pid"));
		vt.setTs(JsonUtils.getLong(jo, "ts"));
		vt.setHaid(JsonUtils.getLong(jo, "id"));
		vt.setZdgc(JsonUtils.getString(jo, "zdgc"));
		vt.setZdgcu(JsonUtils.getInt(jo, "zdgcu"));
		// dmggdc and dmggdcu are read from the keys dmddgc and dmddgcu, so renaming either side
		// must keep this mapping.
		vt.setDmggdc(JsonUtils.getString(jo, "dmddgc"));
		vt.setDmggdcu(JsonUtils.getInt(jo, "dmddgcu"));
		vt.setGmddgc(JsonUtils.getString(jo, "gmddgc"));
		vt.setGmddgcu(JsonUtils.getInt(jo, "gmddgcu"));
		vt.setGysz(JsonUtils.getString(jo, "gysz"));
		vt.setGyszu(JsonUtils.getInt(jo, "gyszu"));
		return vt;
	}

	public String getAccount() {
		return account;
	}

	public String getDmggdc() {
		return dmggdc;
	}

	public int getDmggdcu() {
		return dmggdcu;
	}

	public String getGmddgc() {
		return gmddgc;
	}

	public int getGmddgcu() {
		return gmddgcu;
	}

	public String getGysz() {
		return gysz;
	}

	public int getGyszu() {
		return gyszu;
	}

	public long getHaid() {
		return haid;
	}

	public String getNs() {
		return ns;
	}

	public String getNsd() {
		return nsd;
	}

	public long getPid() {
		return pid;
	}

	public long getTs() {
		return ts;
	}

	public String getXjg() {
		return xjg;
	}

	public String getXqg() {
		return xqg;
	}

	public String getXqj() {
		return xqj;
	}

	public String getXql() {
		return xql;
	}

	public String getXqn() {
		return xqn;
	}

	public String getZdgc() {
		return zdgc;
	}

	public int getZdgcu() {
		return zdgcu;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setDmggdc(String dmggdc) {
		this.dmggdc = dmggdc;
	}

	public void setDmggdcu(int dmggdcu) {
		this.dmggdcu = dmggdcu;
	}

	public void setGmddgc(String gmddgc) {
		this.gmddgc = gmddgc;
	}

	public void setGmddgcu(int gmddgcu) {
		this.gmddgcu = gmddgcu;
	}

	public void setGysz(String gysz) {
		this.gysz = gysz;
	}

	public void setGyszu(int gyszu) {
		this.gyszu = gyszu;
	}

	public void setHaid(long haid) {
		this.haid = haid;
	}

	public void setNs(String ns) {
		this.ns = ns;
	}

	public void setNsd(String nsd) {
		this.nsd = nsd;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public void setXjg(String xjg) {
		this.xjg = xjg;
	}

	public void setXqg(String xqg) {
		this.xqg = xqg;
	}

	public void setXqj(String xqj) {
		this.xqj = xqj;
	}

	public void setXql(String xql) {
		this.xql = xql;
	}

	public void setXqn(String xqn) {
		this.xqn = xqn;
	}

	public void setZdgc(String zdgc) {
		this.zdgc = zdgc;
	}

	public void setZdgcu(int zdgcu) {
		this.zdgcu = zdgcu;
	}

}
