/*
 * Pop-up message data holding only an avatar address, read-only after parsing.
 */
package com.lanbetia.model;

/**
 * 弹出消息的头像。
 */
public class ModePop {

	private String avatar;

	public String getAvatar() {
		return avatar;
	}
}
