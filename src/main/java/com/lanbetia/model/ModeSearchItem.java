/*
 * One listed user, read-only after JSON parsing except uid and uidowner, which have setters so
 * code can set them outside parsing. RingUserData reads only getUid from it. Counts are ints and
 * vip is a boolean, so a value missing from the reply reads as 0 or false.
 */
package com.lanbetia.model;

/**
 * 搜索、推荐、附近列表里的一个用户。
 */
public class ModeSearchItem {

	private String uid;
	private String uidowner;
	private String nickname;
	private int age;
	private String height;
	private String income;
	private String distance;
	private String personalities;
	private String small_avatar;
	private String big_avatar;
	private int total_albums;
	private boolean vip;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUidowner(String uidowner) {
		this.uidowner = uidowner;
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

	public String getIncome() {
		return income;
	}

	public String getDistance() {
		return distance;
	}

	public String getPersonalities() {
		return personalities;
	}

	public String getSmall_avatar() {
		return small_avatar;
	}

	public String getBig_avatar() {
		return big_avatar;
	}

	public int getTotal_albums() {
		return total_albums;
	}

	public boolean isVip() {
		return vip;
	}
}
