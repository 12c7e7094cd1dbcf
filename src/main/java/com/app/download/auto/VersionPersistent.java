/*
 * Wraps a private SharedPreferences file, named by PREFS, that holds the pending version.
 */
package com.app.download.auto;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的待安装版本信息；安装包下载完成后清除。
 */
public class VersionPersistent {

	private static final String PREFS = "latest_version";

	private final SharedPreferences prefs;

	public VersionPersistent(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void clear() {
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		prefs.edit().clear().commit();
	}
}
