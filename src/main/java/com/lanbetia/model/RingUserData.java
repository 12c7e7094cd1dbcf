/*
 * One row per greeting, keyed by a composite string, so a daily lookup needs only an equality test
 * on uid.
 */
package com.lanbetia.model;

import com.app.util.Util;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地的打招呼记录。uid 列存 “主人uid,对方uid,当天日期”（日期取 Util.getShortTime()），
 * 所以按 “主人uid,对方uid” 加当天日期查询，就知道今天是否已向此人打过招呼。
 */
@DatabaseTable
public class RingUserData {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String uidowner;

	RingUserData() {
		// ORMLite 读取时用
	}

	public RingUserData(ModeSearchItem item, String uidowner) {
		// Example: owner "12" greeting uid "34" stores "12,34," followed by the day string, so
		// tomorrow's key no longer matches.
		this.uid = uidowner + "," + item.getUid() + "," + Util.getShortTime();
		this.uidowner = uidowner;
	}
}
