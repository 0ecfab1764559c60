/*
 * Holds a QR code response: creatBeanFromJson copies "url", "ticket" and "expire_seconds" from
 * JSON into a new bean through its setters.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import org.json.JSONObject;

public class QrCodeBean {
	private String expire_seconds;
	private Long ticket;
	private String url;

	public static QrCodeBean creatBeanFromJson(JSONObject jObject) {
		QrCodeBean bean = new QrCodeBean();
		bean.setUrl(JsonUtils.getString(jObject, "url"));
		// The ticket is read as a Long through JsonUtils.getLong, while expire_seconds is kept as
		// a string rather than a number.
		bean.setTicket(JsonUtils.getLong(jObject, "ticket"));
		bean.setExpire_seconds(JsonUtils.getString(jObject, "expire_seconds"));
		return bean;
	}

	public String getExpire_seconds() {
		return expire_seconds;
	}

	public Long getTicket() {
		return ticket;
	}

	public String getUrl() {
		return url;
	}

	public void setExpire_seconds(String expire_seconds) {
		this.expire_seconds = expire_seconds;
	}

	public void setTicket(Long ticket) {
		this.ticket = ticket;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
