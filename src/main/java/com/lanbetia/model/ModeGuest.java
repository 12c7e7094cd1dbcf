/*
 * Visitor tile data. uid can be set but not read, and avatar can be read and written.
 */
package com.lanbetia.model;

/**
 * 个人中心访客格子里的一项。
 */
public class ModeGuest {

	private String uid;
	private String avatar;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
