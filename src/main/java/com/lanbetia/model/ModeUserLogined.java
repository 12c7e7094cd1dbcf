/*
 * Stores one login per row through ORMLite. It has the same credential columns as ModeUser's
 * stored part, plus client_version. Only uid, password, sid and sex have getters.
 */
package com.lanbetia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地保存的登录记录，最后一行是最近的登录。
 */
@DatabaseTable
public class ModeUserLogined {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String login_name;
	@DatabaseField
	private String password;
	@DatabaseField
	private String sid;
	@DatabaseField
	private String nickname;
	/**
	 * client_version is saved with each login, so a record shows which app version wrote it.
	 */
	@DatabaseField
	private String client_version;
	/**
	 * sex reads 0 when it was never set.
	 */
	@DatabaseField
	private int sex;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setClient_version(String client_version) {
		this.client_version = client_version;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
