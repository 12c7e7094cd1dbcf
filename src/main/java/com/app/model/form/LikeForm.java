/*
 * Serializable form carrying one user id, handed to screens that show that user or message them.
 */
package com.app.model.form;

import java.io.Serializable;

/**
 * 指向某个用户的表单：打开资料、私信界面时带上。
 */
public class LikeForm implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
