/*
 * Reports whether an active network is connected; a null context, a missing service or any
 * exception gives false instead of throwing.
 */
package com.app.service.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络是否可用。
 */
public class NetUtil {

	public static boolean isNetworkAvailable(Context context) {
		if (context == null)
			return false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null)
				return false;
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A network that exists but isn't connected yet counts as unavailable.
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
