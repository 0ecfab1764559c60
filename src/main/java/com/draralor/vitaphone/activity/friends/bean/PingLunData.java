/*
 * Pairs a main comment with its list of replies for display; both are plain references with no
 * copying.
 */
package com.draralor.vitaphone.activity.friends.bean;

import java.util.List;

/**
 * 象征朋友圈评论的  专属类
 */
public class PingLunData {
	private PingLunDataItem  mPingLunDataItem;  //主评论
	private List<PingLunDataItem> mList  ; //次级评论
	
	/**
	 * Both fields start null, so callers must check getList and getmPingLunDataItem before use.
	 */
	public PingLunData(){
		mList=null;
		mPingLunDataItem=null;
	}
	
	public PingLunData (PingLunDataItem  pld,List<PingLunDataItem> mlist) {
		mPingLunDataItem=pld;
		mList=mlist;
	}

	public List<PingLunDataItem> getList() {
		return mList;
	}

	public PingLunDataItem getmPingLunDataItem() {
		return mPingLunDataItem;
	}

	public void setList(List<PingLunDataItem> mList) {
		this.mList = mList;
	}

	public void setmPingLunDataItem(PingLunDataItem mPingLunDataItem) {
		this.mPingLunDataItem = mPingLunDataItem;
	}

	
}
