/*
 * Serializable holder for one file-transfer event. It carries the "command" and "init" body parts,
 * the full sender and recipient JIDs, the subject as event, and the "type" property.
 * MessageReceiver posts it as the obj of a dispatcher Message with code 10004.
 */
package com.draralor.vitaphone.chat;

import java.io.Serializable;

public class TransferMessage implements Serializable {
	private String command;

	private String init;

	private String from;

	private String to;

	private String event;

	/**
	 * Boxed so that a missing "type" property can be stored as null. Callers unboxing getType()
	 * must handle that case.
	 */
	private Integer type;

	public String getCommand() {
		return command;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getInit() {
		return init;
	}

	public void setInit(String init) {
		this.init = init;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public Integer getType() {
		return type;
	}

}
