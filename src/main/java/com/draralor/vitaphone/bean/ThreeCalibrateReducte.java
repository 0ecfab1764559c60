/*
 * Keeps one calibration record per account in an ActiveAndroid table: index and measurement
 * counts, a tag string, the calibration time and a success flag. saveOrUpdate keeps one row per
 * account by updating the existing row when there is one. getLastCalibrate reads that row back and
 * drops it when it is unusable. updateCalibrateIsOk changes only the success flag, and deleteTable
 * removes all rows for the account. The time column is compared with System.currentTimeMillis, so
 * it is in milliseconds.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

@Table(name = "ThreeCalibrateReducte")
public class ThreeCalibrateReducte extends Model {
	// 标定索引条数
	@Column(name = "indexCount")
	private int indexCount;
	// 标定测量条数
	@Column(name = "measureCount")
	private int measureCount;
	// 标定字符串
	@Column(name = "bptag")
	private String bptag;
	// 标定时间
	@Column(name = "time")
	private long time;
	@Column(name = "isOk")
	private boolean isOk;
	@Column(name = "account")
	private String account;

	public ThreeCalibrateReducte() {

	}

	public ThreeCalibrateReducte(String account, int indexCount, int measureCount, String bptag, long time, boolean isOk) {
		super();
		this.account = account;
		this.indexCount = indexCount;
		this.measureCount = measureCount;
		this.bptag = bptag;
		this.time = time;
		this.isOk = isOk;
	}

	public static void deleteTable(String accountName) {
		new Delete().from(ThreeCalibrateReducte.class).where("account = ?", accountName).execute();
	}

	/**
	 * 获取上次标定数据（最多24小时之内有效）
	 */
	public static ThreeCalibrateReducte getLastCalibrate(String accountName) {
		ThreeCalibrateReducte threeCalibrateReducte = null;
		// limit(1) without ordering takes whichever matching row SQLite returns first; that is the
		// only row as long as all writes go through saveOrUpdate.
		List<ThreeCalibrateReducte> threeCalibrateReductes = new Select().from(ThreeCalibrateReducte.class).where("account = ?", accountName).limit(1).execute();
		if (threeCalibrateReductes != null && threeCalibrateReductes.size() > 0) {
			threeCalibrateReducte = threeCalibrateReductes.get(0);
			if (threeCalibrateReducte == null) {
				threeCalibrateReducte = null;
			} else {
				// A record with zero index entries counts as no calibration and gives null.
				if (threeCalibrateReducte.getIndexCount() == 0)
					threeCalibrateReducte = null;
				else {
					// The limit is 24 * 60 * 60 * 1000 = 86,400,000 ms. A row stamped 25 hours ago
					// gives a difference of 90,000,000, which is over the limit, so the result is
					// null; a row from 23 hours ago is returned. isOk is not checked.
					if (System.currentTimeMillis() - threeCalibrateReducte.getTime() > 24 * 60 * 60 * 1000)
						threeCalibrateReducte = null;
				}
			}
		}
		return threeCalibrateReducte;
	}

	public static void saveOrUpdate(ThreeCalibrateReducte threeCalibrateReducte) {
		if (threeCalibrateReducte == null)
			return;
		// The count decides between updating every row for this account, which copies all columns
		// except account, and inserting the passed object; the object itself is saved only when no
		// row exists.
		long count = new Select().from(ThreeCalibrateReducte.class).where("account = ?", threeCalibrateReducte.getAccount()).count();
		if (count > 0) {
			new Update(ThreeCalibrateReducte.class).set("indexCount=?,measureCount=?,bptag=?,time=?,isOk=?", threeCalibrateReducte.getIndexCount(), threeCalibrateReducte.getMeasureCount(), threeCalibrateReducte.getBptag(), threeCalibrateReducte.getTime(),
					threeCalibrateReducte.isOk()).where("account = ?", threeCalibrateReducte.getAccount()).execute();
		} else {
			threeCalibrateReducte.save();
		}
	}

	/**
	 * 更新标定数据的状态
	 *
	 * @param isSuccess  true 标定成功
     */
	public static void updateCalibrateIsOk(String accountName,boolean isSuccess) {
		// The boolean is bound as 1 or 0, matching how the column stores true and false.
		int isOK=0;
		if (isSuccess){
			isOK=1;
		}
		new Update(ThreeCalibrateReducte.class).set("isOk=?", isOK).where("account = ?", accountName).execute();
	}

	public String getAccount() {
		return account;
	}

	public String getBptag() {
		return bptag;
	}

	public int getIndexCount() {
		return indexCount;
	}

	public int getMeasureCount() {
		return measureCount;
	}

	public long getTime() {
		return time;
	}

	public boolean isOk() {
		return isOk;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setBptag(String bptag) {
		this.bptag = bptag;
	}

	public void setIndexCount(int indexCount) {
		this.indexCount = indexCount;
	}

	public void setMeasureCount(int measureCount) {
		this.measureCount = measureCount;
	}

	public void setOk(boolean isOk) {
		this.isOk = isOk;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "ThreeCalibrateReducte{" + "account='" + account + '\'' +
				", indexCount=" + indexCount +
				", measureCount=" + measureCount +
				", bptag='" + bptag + '\'' +
				", time=" + time +
				", isOk=" + isOk +
				'}';
	}
}
