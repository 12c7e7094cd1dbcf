/*
 * Answers connectivity questions from Android system services and, when no network is up, points
 * the user toward the wireless settings. The connection checks all go through activeInfo, so a
 * null context, a missing service or a thrown exception counts as no network instead of an error.
 * The GPS and Wi-Fi checks catch exceptions themselves and report false. networkCheck builds on
 * isNetworkAvailable and picks a dialog or a Toast by the kind of context it gets.
 */
package com.app.util.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Toast;

/**
 * 网络状态检查。networkCheck 在没有网络时提示用户去设置网络。
 */
public class NetworkUtils {

	/**
	 * Shared lookup for the active network. It returns null for every failure, so callers need
	 * only one null test.
	 */
	private static NetworkInfo activeInfo(Context context) {
		if (context == null)
			return null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeInfo(context);
		// A network can be active yet not connected, for example while it is still connecting, so
		// both tests are needed.
		return info != null && info.isConnected();
	}

	/**
	 * GPS 是否打开
	 */
	public static boolean isGpsEnabled(Context context) {
		// A null context throws inside the try, so it ends up as false.
		try {
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 是否为移动网络（3G 等）
	 */
	public static boolean is3G(Context context) {
		NetworkInfo info = activeInfo(context);
		// Looks only at the type of the active network, so a device with mobile data on but
		// traffic going over Wi-Fi gives false here.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * WIFI 是否打开
	 */
	public static boolean isWifiEnabled(Context context) {
		try {
			// This reports whether the Wi-Fi radio is switched on, not whether it carries the
			// active connection; isWifi answers that.
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			return wm != null && wm.isWifiEnabled();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 当前是否为 WIFI 网络
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 没有网络时提示：界面里弹框（可去设置），其他场合用 Toast。有网络时不提示。
	 */
	public static void networkCheck(final Context context) {
		if (context == null || isNetworkAvailable(context))
			return;
		try {
			// A dialog needs a live Activity window. A finishing Activity, a Service or an
			// application context gets the Toast instead.
			if (context instanceof Activity && !((Activity) context).isFinishing()) {
				new AlertDialog.Builder(context).setTitle("网络提示")
						.setMessage("网络连接不可用，是否进行设置？")
						.setPositiveButton("设置", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
								// Here the context is the Activity that showed the dialog, so the
								// settings screen starts from it.
								context.startActivity(intent);
							}
						}).setNegativeButton("取消", null).show();
			} else {
				Toast.makeText(context, "网络连接不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}
}
