/*
 * One user from a radar or shake reply, read-only once parsed. Height and distance stay server
 * strings shown as given, while age is an int that reads 0 when the reply omits it.
 */
package com.lanbetia.model;

/**
 * 雷达、摇一摇找到的一个用户。
 */
public class ModeRadarUserItem {

	private String uid;
	private String nickname;
	private int age;
	private String height;
	private String distance;
	private String small_avatar;
	private String big_avatar;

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

	public String getDistance() {
		return distance;
	}

	public String getSmall_avatar() {
		return small_avatar;
	}

	public String getBig_avatar() {
		return big_avatar;
	}
}
