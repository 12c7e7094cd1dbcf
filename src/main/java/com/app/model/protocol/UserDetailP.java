/*
 * Profile reply for one user; the empty constructor serves JSON parsing, and the four-argument one
 * builds a profile in code from known values.
 */
package com.app.model.protocol;

/**
 * 一个用户的资料(当前用户由 DataService 从登录信息给出)。
 */
public class UserDetailP extends BaseProtocol {
	private String uid;
	private String nickname;
	private String avatar;
	/**
	 * Kept as the raw integer from the reply; no mapping is done here.
	 */
	private int sex;

	public UserDetailP() {
	}

	public UserDetailP(String uid, String nickname, String avatar, int sex) {
		this.uid = uid;
		this.nickname = nickname;
		this.avatar = avatar;
		this.sex = sex;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getSex() {
		return sex;
	}
}
