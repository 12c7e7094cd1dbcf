/*
 * Reports the active connection as NONE, ConnectivityManager.TYPE_WIFI or MOBILE; a missing
 * ConnectivityManager or a disconnected network both count as NONE.
 */
package com.app.download.auto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型：0 无网络，ConnectivityManager.TYPE_WIFI 无线网，MOBILE 其他（移动网络等）。
 */
public class NetworkUtil {

	static final int NONE = 0;
	private static final int MOBILE = 2;

	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		// Any connected type other than Wi-Fi, such as Ethernet, is reported as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_WIFI : MOBILE;
	}
}
