/*
 * One follower row as parsed from JSON, with only uid changeable afterwards. age is parsed as a
 * number, while height is kept as text.
 */
package com.lanbetia.model;

/**
 * 关注我的人列表的一项。
 */
public class ModeFollower {

	private String uid;
	private String nickname;
	private int age;
	private String height;
	private String province;
	private String small_avatar;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public int getAge() {
		return age;
	}

	public String getHeight() {
		return height;
	}

	public String getProvince() {
		return province;
	}

	public String getSmall_avatar() {
		return small_avatar;
	}
}
