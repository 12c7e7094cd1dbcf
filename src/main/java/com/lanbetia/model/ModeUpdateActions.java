/*
 * Both fields start null and are filled only by setters. Switching on a still-null updateType
 * throws NullPointerException.
 */
package com.lanbetia.model;

/**
 * 从私信回复进入资料修改时要做的事：ALL 全部资料，BLANK 只补空项，CUSTOM 按 params 指定。
 */
public class ModeUpdateActions {

	private UpdateType updateType;
	private String params;

	public static enum UpdateType {
		ALL, BLANK, CUSTOM
	}

	public UpdateType getUpdateType() {
		return updateType;
	}

	public void setUpdateType(UpdateType updateType) {
		this.updateType = updateType;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
