/*
 * Converts between date strings and timestamps using SimpleDateFormat. The year-month-day pattern
 * with Chinese unit characters is used for the current date, for millisecond timestamps and for
 * parsing. A "yyyy-MM-dd HH-mm" pattern is used for second-based timestamps.
 */
package com.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/**
	 * Reassigned to a new formatter by getCurrentDate and getDateToString on every call, so no
	 * format state carries between calls.
	 */
	private static SimpleDateFormat sf = null;

	/* 获取当前时间 */
	public static String getCurrentDate() {
		Date d = new Date();
		sf = new SimpleDateFormat("yyyy年MM月dd日");
		return sf.format(d);
	}

	/**
	 * @return 转换时间戳为时间
	 */
	public static String getStrTime(String cc_time) {

		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm");
		// 例如：cc_time=1291778220
		long lcc_time = Long.valueOf(cc_time);
		// The input is in seconds, so it is multiplied by 1000 to get milliseconds; 1291778220
		// becomes 1291778220000.
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}

	public static String getDateToString(long time) {
		Date d = new Date(time);
		sf = new SimpleDateFormat("yyyy年MM月dd日");
		return sf.format(d);
	}

	/* 将字符串转为时间戳 */
	public static long getStringToDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		Date date = new Date();
		try {
			// If parsing fails, date keeps the current time from the line above, so the method
			// returns now in milliseconds instead of throwing.
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
}
