/*
 * Read-only summary of one user in a list: uid, nickname, age, province, big avatar and distance,
 * with distance kept as the server's text, not as a number.
 */
package com.app.model.protocol.bean;

/**
 * 列表里的一个用户。
 */
public class UserSimpleB {
	private String uid;
	private String nickname;
	private int age;
	private String province;
	private String big_avatar;
	private String distance;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public int getAge() {
		return age;
	}

	public String getProvince() {
		return province;
	}

	public String getBig_avatar() {
		return big_avatar;
	}

	public String getDistance() {
		return distance;
	}
}
