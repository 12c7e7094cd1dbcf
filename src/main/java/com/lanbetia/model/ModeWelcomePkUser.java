/*
 * One candidate from the daily pick reply, read-only after parsing. Height and province stay
 * server strings shown as given, and age reads 0 when absent.
 */
package com.lanbetia.model;

/**
 * 每日二选一里的一个用户。
 */
public class ModeWelcomePkUser {

	private String uid;
	private String nickname;
	private int age;
	private String height;
	private String province;
	private String small_avatar;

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
}
