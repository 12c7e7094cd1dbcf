/*
 * One visitor entry, read-only after parsing.
 */
package com.lanbetia.model;

/**
 * 看过我的人列表的一项；created_at 是秒数。
 */
public class ModeVisitItem {

	private String uid;
	private String nickname;
	private int age;
	private String height;
	private String province;
	private String small_avatar;
	private boolean vip;
	/**
	 * The value is in seconds, so multiply it by 1000 before using it as Java milliseconds: 1000 s
	 * becomes 1000000 ms. long leaves room past the int range.
	 */
	private long created_at;

	public String getUid() {
		return uid;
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

	public boolean isVip() {
		return vip;
	}

	public long getCreated_at() {
		return created_at;
	}
}
