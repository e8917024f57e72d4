/*
 * Event payload that pairs an int type with optional extra data. The sender argument is not
 * stored.
 */
package com.model;

/**
 * EventBus 消息：type 为消息类型，ext 为附加数据
 */
public class EventMessage {

	private int type;
	private Object ext;

	public EventMessage(Object sender, int type, Object ext) {
		this.type = type;
		this.ext = ext;
	}

	public int getType() {
		return type;
	}

	public Object getExt() {
		return ext;
	}
}
