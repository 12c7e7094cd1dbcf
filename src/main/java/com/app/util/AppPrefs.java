/*
 * Lazily created holder of the app_prefs preferences file, for boolean flags that default to
 * false, such as markers for hints shown once.
 */
package com.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.model.AppContextHolder;

/**
 * 应用的偏好设置(一些只显示一次的提示的标志)。
 */
public class AppPrefs {

	private static AppPrefs instance = null;
	private final SharedPreferences prefs;

	private AppPrefs() {
		// AppContextHolder must already hold a context the first time this runs.
		prefs = AppContextHolder.get().getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
	}

	public static AppPrefs getInstance() {
		if (instance == null)
			instance = new AppPrefs();
		return instance;
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		// apply writes in the background, while the new value can be read at once.
		prefs.edit().putBoolean(key, value).apply();
	}
}
