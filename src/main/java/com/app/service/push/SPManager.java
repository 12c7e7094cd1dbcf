/*
 * Thin wrapper around one named SharedPreferences file. Each getInstance call makes a new wrapper,
 * and writes use commit, so they are on disk when the call returns.
 */
package com.app.service.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 包装：getInstance(context, 文件名) 取得该文件的读写器。
 */
public class SPManager {

	private SharedPreferences sp;

	private SPManager(Context context, String name) {
		sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SPManager getInstance(Context context, String name) {
		return new SPManager(context, name);
	}

	public boolean getBoolean(String key) {
		// A missing key reads as false.
		return sp.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * 值以文本保存，读出为数字；没有或不是数字时为 0。
	 */
	public long getStringAsLong(String key) {
		try {
			// A stored "1200" gives 1200; a missing key parses the default "0"; text such as "abc"
			// throws and yields 0.
			return Long.parseLong(sp.getString(key, "0"));
		} catch (Exception e) {
			return 0;
		}
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
