/*
 * Static helpers: date text for per-day status keys, timestamp formatting, channel and server
 * lookup, rewriting URLs onto the configured server, phone number checks, the foreground package,
 * a gray drawable filter and hiding the keyboard. Several of them read MainApplication or
 * UsersManager, so they assume the application is running.
 */
package com.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.main.manager.UsersManager;
import com.norravio.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用静态工具。
 */
public class Util {

	/** 手机号：1 开头的 11 位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 当天日期，如 "2015-06-01"；用来组成“每天一次”的状态键。
	 */
	public static String getShortTime() {
		// Uses the device's default time zone, so keys built from this text change at local
		// midnight.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/**
	 * 秒数时间戳转成 "yyyy-MM-dd HH:mm"；不是数字时原样返回。
	 */
	public static String getStrTime(String seconds) {
		// Null, blank or the literal text null gives an empty string.
		if (seconds == null || seconds.trim().length() == 0 || seconds.equals("null"))
			return "";
		try {
			long t = Long.parseLong(seconds.trim());
			// The input counts seconds and is multiplied by 1000 for Date's milliseconds; text
			// with letters fails to parse and comes back unchanged.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(t * 1000));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	/**
	 * 主人当天的某个状态键：uid + flag + 当天日期。
	 */
	public static String getStatusFlag(String flag) {
		// The parts are joined with no separator; with no logged-in user the uid part becomes the
		// text null.
		return UsersManager.getInstance().getUid() + flag + getShortTime();
	}

	/**
	 * 渠道号：清单里 meta-data UMENG_CHANNEL 的值，没有时为 null。
	 */
	public static String getChannel() {
		try {
			Context app = MainApplication.getInstance();
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA);
			// A missing meta-data block, or any lookup failure, returns null.
			if (info.metaData != null) {
				Object v = info.metaData.get("UMENG_CHANNEL");
				return v == null ? null : v.toString();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 服务器地址的设置：系统属性 app.server 优先，其次字符串资源 server_address。
	 */
	public static String getUrl() {
		// A blank property counts as unset and falls through to the resource.
		String prop = System.getProperty(Constants.SERVER_PROPERTY);
		if (prop != null && prop.trim().length() > 0)
			return prop.trim();
		try {
			return MainApplication.getInstance().getString(R.string.server_address);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 网页地址换到当前服务器上：保留路径和参数，主机换成 Constants 的服务器地址。
	 */
	public static String getHttpUrl(String url) {
		// A null url maps to the server root path.
		if (url == null)
			return Constants.FixIP("/");
		String path = url;
		int scheme = url.indexOf("://");
		if (scheme >= 0) {
			int slash = url.indexOf('/', scheme + 3);
			path = slash >= 0 ? url.substring(slash) : "/";
		}
		return Constants.FixIP(path);
	}

	/**
	 * 图片地址：完整地址（http、drawable:// 等）原样返回，相对路径接到服务器地址上，空值为 null。
	 */
	public static String getImagePath(String path) {
		if (path == null || path.trim().length() == 0 || path.equals("null"))
			return null;
		// Only relative paths, such as a/b.jpg, reach FixIP.
		if (path.contains("://"))
			return path;
		return Constants.FixIP(path);
	}

	/**
	 * 是否为手机号码
	 */
	public static boolean isMobile(String mobile) {
		if (mobile == null)
			return false;
		// Trimmed before matching, so spaces around the number are allowed; the number must be
		// eleven digits, starting with 1 and then a digit from 3 to 9.
		return MOBILE.matcher(mobile.trim()).matches();
	}

	public static String getPackageName(Context context) {
		return context == null ? null : context.getPackageName();
	}

	/**
	 * 最前面那个界面所属的包名；取不到时为 null。
	 */
	@SuppressWarnings("deprecation")
	public static String getTopActivityName(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for just the top task; any failure or empty result gives null.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null)
				return tasks.get(0).topActivity.getPackageName();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 灰色的图片（饱和度 0），用于未获得的勋章。
	 */
	public static Drawable gray(Context context, int id) {
		// mutate gives this drawable its own state, so the filter doesn't gray other uses of the
		// same resource.
		Drawable drawable = context.getResources().getDrawable(id).mutate();
		ColorMatrix cMatrix = new ColorMatrix();
		// Saturation 0 leaves only brightness, which is grayscale.
		cMatrix.setSaturation(0);
		drawable.setColorFilter(new ColorMatrixColorFilter(cMatrix));
		return drawable;
	}

	/**
	 * 收起软键盘，并让界面打开时不自动弹出。
	 */
	public static void closeBoard(Activity activity) {
		if (activity == null)
			return;
		// The mode is set first, so the window won't show the keyboard again on its own.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		View view = activity.getCurrentFocus();
		// Without a focused view there is no window token to hide against, so only the mode
		// changes.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
