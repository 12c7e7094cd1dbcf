/*
 * Common part of every server reply: an error code and a reason text, with payload fields added by
 * subclasses.
 */
package com.app.model.protocol;

/**
 * 服务器回复的公共部分：error (0 成功，负数失败) 和 error_reason。
 */
public class BaseProtocol {
	private int error;
	private String error_reason;

	/**
	 * ErrorNone carries code 0, the value a successful reply puts in error.
	 */
	public enum Error {
		ErrorNone(0);

		private final int value;

		Error(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public int getError() {
		return error;
	}

	public String getError_reason() {
		return error_reason;
	}
}
