/*
 * Rows are filled by the two setters before saving. No column is unique, so saving the same uid
 * and status twice gives two rows.
 */
package com.lanbetia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地状态记录：status 是“已做过”的标记（消息编号、某天的提示等），按 uid、status 查询。
 */
@DatabaseTable
public class UserMessagesStatus {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String status;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
