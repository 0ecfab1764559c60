/*
 * Turns an incoming Smack chat Message into a simple serializable record of sender, receiver, send
 * time and body, marked as received.
 */
package com.draralor.vitaphone.activity.friends.bean;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Message;

public class GeneralChatMessageBean implements Serializable {

	private String from;

	private String to;

	private long dateTime;

	private boolean isSend;
	private String body;

	private int msgType;

	/**
	 * Returns null for a null packet.
	 */
	public static GeneralChatMessageBean getGeneralChatMessageBeanByMessage(Message packt) {
		if (packt == null) {
			return null;
		}
		GeneralChatMessageBean bean = new GeneralChatMessageBean();
		bean.setBody(packt.getBody());
		// The send time comes from a string message property. If the property is absent the time
		// is 0, and a non-numeric value makes Long.valueOf throw NumberFormatException.
		String time = (String) packt.getProperty("message_send_time");
		bean.setDateTime(time != null ? Long.valueOf(time) : 0);
		// Keeps the part before the first @, e.g. "user42@host/res" becomes "user42".
		bean.setFrom(packt.getFrom().split("@")[0]);
		bean.setTo(packt.getTo().split("@")[0]);
		// Incoming messages get type 1 and isSend false.
		bean.setMsgType(1);
		bean.setSend(false);
		return bean;
	}

	public String getBody() {
		return body;
	}

	public long getDateTime() {
		return dateTime;
	}

	public String getFrom() {
		return from;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getTo() {
		return to;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
