/*
 * Carries one reply as shown on screen: icon, text, sender name, time and a local x/y position.
 * WeiZhi is a separate holder for a single x/y pair.
 */
package com.draralor.vitaphone.activity.friends.bean;

import android.graphics.drawable.Drawable;

/**
 * 展示的每一项的子评论   专属类
 */
public class PingLunDataItem {
	private Drawable  mUserIcon;   //用户头像
	private String mContextText;   //子评论内容
	private String mNameRelation;  //子评论发送者
	private long mTime;    //子评论发送时间
	/**
	 * Strings default to empty rather than null, so the text can be shown directly; the icon stays
	 * null, and time and position are 0.
	 */
	public PingLunDataItem() {
		mUserIcon=null;
		mContextText="";
		mNameRelation="";
		mTime=0;
		mPosx=0;
		mPosy=0;
	}

	public PingLunDataItem(Drawable drawable,String contextText,String nameRelation,long time,int posx,int posy) {
		mUserIcon=drawable;
		mContextText=contextText;
		mNameRelation=nameRelation;
		mTime=time;
		mPosx=posx;
		mPosy=posy;
	}
	public String getmContextText() {
		return mContextText;
	}

	public String getmNameRelation() {
		return mNameRelation;
	}

	public int getmPosx() {
		return mPosx;
	}

	public int getmPosy() {
		return mPosy;
	}

	public long getmTime() {
		return mTime;
	}

	public Drawable getmUserIcon() {
		return mUserIcon;
	}
	public void setmContextText(String mContextText) {
		this.mContextText = mContextText;
	}
	public void setmNameRelation(String mNameRelation) {
		this.mNameRelation = mNameRelation;
	}

	public void setmPosx(int mPosx) {
		this.mPosx = mPosx;
	}

	public void setmPosy(int mPosy) {
		this.mPosy = mPosy;
	}

	public void setmTime(long mTime) {
		this.mTime = mTime;
	}

	public void setmUserIcon(Drawable mUserIcon) {
		this.mUserIcon = mUserIcon;
	}

	/**
	 * Position is kept here as two separate ints rather than as a WeiZhi instance, and each setter
	 * changes only one coordinate.
	 */
	private  int mPosx; //本地坐标
	private   int mPosy;  //本地坐标
	/**
	 * 记录本地坐标的类
	 */
	public static class WeiZhi{
		private int x;
		private int y;
		/**
		 * Stores the given coordinates as they are, with no bounds check.
		 */
		public WeiZhi(int posX,int posY){
			x=posX;
			y=posY;
		}
		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public void setX(int x) {
			this.x = x;
		}

		public void setY(int y) {
			this.y = y;
		}
		@Override
		public String toString() {
			return "WeiZhi [x=" + x + ", y=" + y + "]";
		}
		
	}
}
