/*
 * One editable profile row. key and userKey are fixed at construction and only value can change,
 * so an edit rewrites value while userKey still names the profile item it belongs to.
 */
package com.lanbetia.model;

import com.lanbetia.userregister.UserRegisterManager.UserInfoType;

/**
 * 资料编辑列表的一行：key 是显示的标签，value 是值，userKey 是对应的资料项。
 */
public class ModeUserInformation {

	private String key;
	private String value;
	private UserInfoType userKey;

	public ModeUserInformation(String key, String value, UserInfoType userKey) {
		this.key = key;
		this.value = value;
		this.userKey = userKey;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public UserInfoType getUserKey() {
		return userKey;
	}
}
