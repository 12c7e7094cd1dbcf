/*
 * Writes info logs while DEBUG is set, turning a null tag or message into text.
 */
package com.app.main.manager;

import android.util.Log;

/**
 * 日志助手：DEBUG 为假时不输出。
 */
public class Logg {

	private static final boolean DEBUG = true;

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag == null ? "" : tag, msg == null ? "null" : msg);
		}
	}
}
