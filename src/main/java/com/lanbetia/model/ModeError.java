/*
 * Shared reply base. error stays 0 when the JSON lacks it, which does not count as failure under
 * the below-zero rule.
 */
package com.lanbetia.model;

/**
 * 服务器应答的公共部分：error 小于 0 表示失败，error_reason 是说明文字。
 * Gson 按字段名读 JSON，其他应答类继承本类。
 */
public class ModeError {

	private int error;
	private String error_reason;

	public int getError() {
		return error;
	}

	public String getError_reason() {
		return error_reason;
	}
}
