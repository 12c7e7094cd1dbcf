/*
 * Error logging wrapper; the debug flag isn't read here, and callers check it.
 */
package com.app.util;

import android.util.Log;

/**
 * 日志；debug 时调用方另给出详细信息。
 */
public class MLog {

	public static boolean debug = false;

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
