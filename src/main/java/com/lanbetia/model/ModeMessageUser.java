/*
 * One chat partner or inbox row. The same class serves rows parsed from the list reply and chat
 * targets built locally with only setUid, as the score widget does.
 */
package com.lanbetia.model;

/**
 * 私信对象（或私信列表里的一项）。
 */
public class ModeMessageUser {

	private String uid;
	private String nickname;
	private String avatar;
	private String content;
	/**
	 * Read straight from the JSON number into a long.
	 */
	private long created_at;
	/**
	 * Per-partner unread count, 0 when the reply omits it.
	 */
	private int unaccepted_num;

	public String getContent() {
		return content;
	}

	public long getCreated_at() {
		return created_at;
	}

	public int getUnaccepted_num() {
		return unaccepted_num;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
