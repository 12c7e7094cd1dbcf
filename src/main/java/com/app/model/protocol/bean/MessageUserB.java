package com.app.model.protocol.bean;

/**
 * 私信对象。
 */
public class MessageUserB {
	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
