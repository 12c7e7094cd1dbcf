/*
 * The other user in a match reply: uid, nickname and avatar URL, read-only.
 */
package com.app.model.protocol.bean;

/**
 * 般配度里的对方用户。
 */
public class Yf_UserB {
	private String uid;
	private String nickname;
	private String avatar_url;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar_url() {
		return avatar_url;
	}
}
