/*
 * Stand-in for the push SDK's service (com.igexin.sdk), which no package registry serves. The app's
 * push service extends it. It connects nowhere: no push arrives through it.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
