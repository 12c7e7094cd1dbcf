/*
 * Gets the device position once and reports it to the server for the signed-in user. startMap
 * first reports the newest cached fix among the enabled providers. Then, unless it is already
 * waiting, it registers the shared listener on the network provider or, failing that, on GPS. The
 * first fresh fix unregisters the listener and is reported, so each startMap call yields at most
 * one live update. The listening flag, shared by startMap and stopListening, keeps repeated calls
 * from registering twice.
 */
package com.app.main.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.app.MainApplication;
import com.app.util.net.HttpClientUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 定位：用 Android 的 LocationManager 取一次位置（先用最近的已知位置，再等一次新的定位），
 * 登录用户的位置以 latitude、longitude 报给服务器（Constants.API_LOCATION），附近的人据此计算。
 */
public class BaiduMapManager {

	private static BaiduMapManager instance;
	private LocationManager locationManager;
	/**
	 * True from a successful registration until the first update arrives; while it is true,
	 * startMap still reports the cached fix but does not register again.
	 */
	private boolean listening = false;

	private BaiduMapManager() {
	}

	public static synchronized BaiduMapManager getInstance() {
		if (instance == null) {
			instance = new BaiduMapManager();
		}
		return instance;
	}

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Unregisters before reporting, so the request with zero interval and zero distance
			// delivers only this one fix.
			stopListening();
			reportLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * 开始定位；没有定位权限或没有可用的定位源时什么也不做。
	 */
	public void startMap() {
		try {
			Context context = MainApplication.getInstance();
			if (context == null)
				return;
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null)
				return;
			Location last = null;
			// Keeps the fix with the largest getTime; for example, a network fix at time 2000 wins
			// over a GPS fix at time 1000.
			for (String provider : locationManager.getProviders(true)) {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime()))
					last = l;
			}
			if (last != null)
				reportLocation(last);
			if (!listening) {
				String provider = null;
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
					provider = LocationManager.NETWORK_PROVIDER;
				else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					provider = LocationManager.GPS_PROVIDER;
				if (provider != null) {
					locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
					listening = true;
				}
			}
		} catch (SecurityException e) {
			Logg.i("", " 定位 没有定位权限");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopListening() {
		try {
			if (locationManager != null)
				locationManager.removeUpdates(listener);
		} catch (Exception e) {
		}
		listening = false;
	}

	private void reportLocation(Location location) {
		// Nothing is sent without a uid, which getUid takes from the owner or, failing that, from
		// the last login record; the server reply is ignored.
		String uid = UsersManager.getInstance().getUid();
		if (location == null || uid == null || uid.length() == 0)
			return;
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("latitude", String.valueOf(location.getLatitude()));
		params.put("longitude", String.valueOf(location.getLongitude()));
		Logg.i("", " 定位 " + location.getLatitude() + "," + location.getLongitude());
		HttpClientUtil.location(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
}
