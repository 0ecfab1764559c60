/*
 * Stores one measurement record as an ActiveAndroid table row, with each annotated field as one
 * column. The record mostly holds blood pressure and heart readings, plus device, lifestyle and
 * environment fields. The two upload lists split rows by IsUploadSuccess, while findItemByUuid and
 * findLastMeasureValueFromDB each fetch the newest matching row. updateSuccessState marks a row's
 * upload result in place. Setters change only the Java object; a row changes in the database only
 * after the inherited save or through updateSuccessState.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

public class ResultTable extends Model {

	/**
	 * Nothing in this class rejects a repeated value; if two rows share one, findItemByUuid
	 * returns the row with the higher id.
	 */
	@Column(name = "Uuid")
	private String uuid; // 本地保存的测量id，唯一

	/**
	 * findLastMeasureValueFromDB only returns rows where both sys and dia are above zero, so a
	 * record saved with 0 here is never picked as the latest reading.
	 */
	@Column(name = "Sys")
	private int sys; // 收缩压值

	@Column(name = "Dia")
	private int dia; // 舒张压值

	@Column(name = "Chr")
	// 心跳
	private int chr;

	@Column(name = "Csys")
	// 矫正后收缩压值
	private int csys;

	@Column(name = "Cdia")
	// 矫正后舒张压值
	private int cdia;

	@Column(name = "Dxxl")
	// 动效血流
	private int dxxl;

	@Column(name = "Kynl")
	// 抗衍能力
	private int kynl;

	@Column(name = "Xlbq")
	// 血流波强
	private int xlbq;

	@Column(name = "Ylzs")
	// 阻力指数
	private int ylzs;

	@Column(name = "Xdgh")
	private int xdgh;

	@Column(name = "Xdgs")
	private int xdgs;

	/**
	 * 测量模式
	 */
	@Column(name = "Mposture")
	private int mposture;

	/**
	 * 测量位置
	 */
	@Column(name = "locateId")
	private int locateId;

	@Column(name = "Category")
	private String category;

	/**
	 * Hr is a separate column from Chr, and nothing in this class copies one into the other.
	 */
	@Column(name = "Hr")
	private int hr;

	@Column(name = "spo2")
	private int spo2;

	@Column(name = "Ppt0")
	private int ppt0;

	/**
	 * Ets and Sts are kept as long values that the class never converts, so their unit is whatever
	 * the callers of setEts and setSts supply.
	 */
	@Column(name = "Ets")
	private long ets; // 当前测量值的检测时间

	@Column(name = "Device")
	private String device;

	@Column(name = "Sts")
	private long sts; // 当前观测值的读取时间

	@Column(name = "Label")
	private String label;

	/**
	 * Filters findLastMeasureValueFromDB, which returns rows only for the exact account string
	 * passed in.
	 */
	@Column(name = "Account")
	private String account;

	@Column(name = "Sport")
	private int sport; // 运动

	@Column(name = "Drug")
	private int drug; // 服药

	@Column(name = "Medicine")
	private String medicine;

	@Column(name = "Atoms")
	private String atoms;

	/**
	 * The two upload list queries match only 0 and 1, so a row holding any other value appears in
	 * neither list.
	 */
	@Column(name = "IsUploadSuccess")
	private int isUploadSuccess;// 是否上传成功

	@Column(name = "watch")
	private String watch; // 手表

	@Column(name = "Fingertip")
	private String fingertip; // 指夹

	@Column(name = "stethoscope")
	private String stethoscope;// 听诊器

	@Column(name = "mercury")
	private String mercury;// 血压计

	@Column(name = "Syncsys")
	private int syncsys; // 同步收缩压值

	@Column(name = "Syncdia")
	private int syncdia; // 同步舒张压值

	@Column(name = "firmware")
	private String firmware;

	/**
	 * Ncsys1/Ncsys2, Ncdia1/Ncdia2 and Npid1/Npid2 are kept as numbered pairs. Each has its own
	 * getter and setter, and none is derived from another.
	 */
	@Column(name = "Ncsys1")
	private int ncsys1;

	@Column(name = "Ncsys2")
	private int ncsys2;

	@Column(name = "Ncdia1")
	private int ncdia1;

	@Column(name = "Ncdia2")
	private int ncdia2;

	/**
	 * The field is spelled nPid1 while its pair is npid2, so the accessors are getnPid1/setnPid1
	 * and getNpid2/setNpid2.
	 */
	@Column(name = "Npid1")
	private long nPid1;

	@Column(name = "Npid2")
	private long npid2;

	@Column(name = "Bptag")
	private String bptag;// 身体标签

	@Column(name = "hrid")
	private long hrid;

	@Column(name = "haid")
	private long haid;

	@Column(name = "hfid")
	private long hfid;

	@Column(name = "hgid")
	private long hgid;

	@Column(name = "status")
	private int status;

	@Column(name = "Noon")
	private int noon;

	@Column(name = "Night")
	private int night;

	@Column(name = "Tea")
	private int tea;

	@Column(name = "rest")
	private int rest;

	@Column(name = "phone")
	private String phone;

	@Column(name = "Alcohol")
	private int alcohol;

	@Column(name = "Coffee")
	private int coffee;

	@Column(name = "Tired")
	private int tired;

	@Column(name = "Smoke")
	private int smoke;
	@Column(name = "Jsyl")
	private int jsyl; // 精神压力

	@Column(name = "Isnormal")
	private int isnormal; // 血压正常指标

	@Column(name = "MaxHr")
	private int maxHr; // 最大心率

	@Column(name = "MinHr")
	private int minHr; // 最小心率

	@Column(name = "Pid")
	private long pid; // 测量id

	@Column(name = "Temperature")
	private String temperature;// 体温
	
	@Column(name = "Humidity")
	private String humidity;// 湿度

	/**
	 * Lists every row with IsUploadSuccess = 0, ordered by descending id, so a row saved later
	 * comes before an earlier one.
	 */
	public static List<ResultTable> findAllNotUploadConttrastFromDB() {
		return new Select().from(ResultTable.class)
				.where("IsUploadSuccess = ? ", 0).orderBy("id desc").execute();
	}

	/**
	 * Runs the same query for rows with IsUploadSuccess = 1, also newest first.
	 */
	public static List<ResultTable> findAllUploadConttrastFromDB() {
		return new Select().from(ResultTable.class)
				.where("IsUploadSuccess = ?", 1).orderBy("id desc").execute();
	}

	/**
	 * 根据uuid查找一个对象
	 */
	public static ResultTable findItemByUuid(String uuid) {
		// Sorting by id descending with a limit of one returns the most recently inserted row for
		// this uuid. For example, if rows 4 and 9 both hold the uuid, row 9 is returned.
		List<ResultTable> result = new Select().from(ResultTable.class)
				.where("Uuid = ?", uuid).orderBy("id Desc").limit(1).execute();
		// An empty result means no row has this uuid, and the caller gets null instead of an
		// exception.
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * Returns the newest row for the account that has a real blood pressure reading; rows with sys
	 * or dia at 0 are skipped. For example, with row 7 (sys 0, dia 0) and row 5 (sys 120, dia 80)
	 * for the same account, row 5 is returned. SQLite matches the lowercase names sys and dia to
	 * the Sys and Dia columns because its identifiers are case-insensitive.
	 */
	public static ResultTable findLastMeasureValueFromDB(String account) {
		List<ResultTable> list = new Select().from(ResultTable.class)
				.where("Account = ? and sys > ? and dia > ?", account, 0, 0)
				.orderBy("id desc").limit(1).execute();
		// Returns null when no row qualifies, so callers must handle a missing reading.
		if (null != list && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Writes the upload result straight to the row with this id, without loading or saving the
	 * object. An instance already held in memory keeps its old isUploadSuccess until reloaded.
	 * Pass the row's getId(); a value of 1 moves the row from the findAllNotUploadConttrastFromDB
	 * list into the findAllUploadConttrastFromDB list.
	 */
	public static void updateSuccessState(long id, int success) {
		new Update(ResultTable.class).set("IsUploadSuccess = ?", success)
				.where("id = ?", id).execute();
	}

	public String getAccount() {
		return account;
	}

	public int getAlcohol() {
		return alcohol;
	}

	public String getAtoms() {
		return atoms;
	}

	public String getBptag() {
		return bptag;
	}

	public String getCategory() {
		return category;
	}

	public int getCdia() {
		return cdia;
	}

	public int getChr() {
		return chr;
	}

	public int getCoffee() {
		return coffee;
	}

	public int getCsys() {
		return csys;
	}

	public String getDevice() {
		return device;
	}

	public int getDia() {
		return dia;
	}

	public int getDrug() {
		return drug;
	}

	public int getDxxl() {
		return dxxl;
	}

	public long getEts() {
		return ets;
	}

	public String getFingertip() {
		return fingertip;
	}

	public String getFirmware() {
		return firmware;
	}

	public long getHaid() {
		return haid;
	}

	public long getHfid() {
		return hfid;
	}

	public long getHgid() {
		return hgid;
	}

	public int getHr() {
		return hr;
	}

	public long getHrid() {
		return hrid;
	}

	public String getHumidity() {
		return humidity;
	}

	public int getIsUploadSuccess() {
		return isUploadSuccess;
	}

	public int getIsnormal() {
		return isnormal;
	}

	public int getJsyl() {
		return jsyl;
	}

	public int getKynl() {
		return kynl;
	}

	public String getLabel() {
		return label;
	}

	public int getLocateId() {
		return locateId;
	}

	public int getMaxHr() {
		return maxHr;
	}

	public String getMedicine() {
		return medicine;
	}

	public String getMercury() {
		return mercury;
	}

	public int getMinHr() {
		return minHr;
	}

	public int getMposture() {
		return mposture;
	}

	public int getNcdia1() {
		return ncdia1;
	}

	public int getNcdia2() {
		return ncdia2;
	}

	public int getNcsys1() {
		return ncsys1;
	}

	public int getNcsys2() {
		return ncsys2;
	}

	public int getNight() {
		return night;
	}

	public int getNoon() {
		return noon;
	}

	public long getNpid2() {
		return npid2;
	}

	public String getPhone() {
		return phone;
	}

	public long getPid() {
		return pid;
	}

	public int getPpt0() {
		return ppt0;
	}

	public int getRest() {
		return rest;
	}

	public int getSmoke() {
		return smoke;
	}

	public int getSpo2() {
		return spo2;
	}

	public int getSport() {
		return sport;
	}

	public int getStatus() {
		return status;
	}

	public String getStethoscope() {
		return stethoscope;
	}

	public long getSts() {
		return sts;
	}

	public int getSyncdia() {
		return syncdia;
	}

	public int getSyncsys() {
		return syncsys;
	}

	public int getSys() {
		return sys;
	}

	public int getTea() {
		return tea;
	}

	public String getTemperature() {
		return temperature;
	}

	public int getTired() {
		return tired;
	}

	public String getUuid() {
		return uuid;
	}

	public String getWatch() {
		return watch;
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

	public int getYlzs() {
		return ylzs;
	}

	public long getnPid1() {
		return nPid1;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAlcohol(int alcohol) {
		this.alcohol = alcohol;
	}

	public void setAtoms(String atoms) {
		this.atoms = atoms;
	}

	public void setBptag(String bptag) {
		this.bptag = bptag;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCdia(int cdia) {
		this.cdia = cdia;
	}

	public void setChr(int chr) {
		this.chr = chr;
	}

	public void setCoffee(int coffee) {
		this.coffee = coffee;
	}

	public void setCsys(int csys) {
		this.csys = csys;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setDia(int dia) {
		this.dia = dia;
	}

	public void setDrug(int drug) {
		this.drug = drug;
	}

	public void setDxxl(int dxxl) {
		this.dxxl = dxxl;
	}

	public void setEts(long ets) {
		this.ets = ets;
	}

	public void setFingertip(String fingertip) {
		this.fingertip = fingertip;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public void setHaid(long haid) {
		this.haid = haid;
	}

	public void setHfid(long hfid) {
		this.hfid = hfid;
	}

	public void setHgid(long hgid) {
		this.hgid = hgid;
	}

	public void setHr(int hr) {
		this.hr = hr;
	}

	public void setHrid(long hrid) {
		this.hrid = hrid;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	/**
	 * Changes only this object; the stored flag changes after the inherited save, or directly
	 * through updateSuccessState.
	 */
	public void setIsUploadSuccess(int isUploadSuccess) {
		this.isUploadSuccess = isUploadSuccess;
	}

	public void setIsnormal(int isnormal) {
		this.isnormal = isnormal;
	}

	public void setJsyl(int jsyl) {
		this.jsyl = jsyl;
	}

	public void setKynl(int kynl) {
		this.kynl = kynl;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLocateId(int locateId) {
		this.locateId = locateId;
	}

	public void setMaxHr(int maxHr) {
		this.maxHr = maxHr;
	}

	public void setMedicine(String medicine) {
		this.medicine = medicine;
	}

	public void setMercury(String mercury) {
		this.mercury = mercury;
	}

	public void setMinHr(int minHr) {
		this.minHr = minHr;
	}

	public void setMposture(int mposture) {
		this.mposture = mposture;
	}

	public void setNcdia1(int ncdia1) {
		this.ncdia1 = ncdia1;
	}

	public void setNcdia2(int ncdia2) {
		this.ncdia2 = ncdia2;
	}

	public void setNcsys1(int ncsys1) {
		this.ncsys1 = ncsys1;
	}

	public void setNcsys2(int ncsys2) {
		this.ncsys2 = ncsys2;
	}

	public void setNight(int night) {
		this.night = night;
	}

	public void setNoon(int noon) {
		this.noon = noon;
	}

	public void setNpid2(long npid2) {
		this.npid2 = npid2;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public void setPpt0(int ppt0) {
		this.ppt0 = ppt0;
	}

	public void setRest(int rest) {
		this.rest = rest;
	}

	public void setSmoke(int smoke) {
		this.smoke = smoke;
	}

	public void setSpo2(int spo2) {
		this.spo2 = spo2;
	}

	public void setSport(int sport) {
		this.sport = sport;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStethoscope(String stethoscope) {
		this.stethoscope = stethoscope;
	}

	public void setSts(long sts) {
		this.sts = sts;
	}

	public void setSyncdia(int syncdia) {
		this.syncdia = syncdia;
	}

	public void setSyncsys(int syncsys) {
		this.syncsys = syncsys;
	}

	/**
	 * Once saved, a value of 0 here hides this row from findLastMeasureValueFromDB.
	 */
	public void setSys(int sys) {
		this.sys = sys;
	}

	public void setTea(int tea) {
		this.tea = tea;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public void setTired(int tired) {
		this.tired = tired;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setWatch(String watch) {
		this.watch = watch;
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

	public void setYlzs(int ylzs) {
		this.ylzs = ylzs;
	}

	public void setnPid1(long nPid1) {
		this.nPid1 = nPid1;
	}

}
