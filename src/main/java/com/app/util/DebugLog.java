/*
 * Logging helpers that always write to Log; the DEBUG flag isn't read here.
 */
package com.app.util;

import android.util.Log;

/**
 * 调试日志。
 */
public class DebugLog {

	public static boolean DEBUG = false;

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logError(String msg) {
		// String.valueOf makes a null message print as null.
		Log.e("DebugLog", String.valueOf(msg));
	}
}
