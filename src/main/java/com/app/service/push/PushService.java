/*
 * Runs in the background, waking every five minutes to fetch push data and turn due cached items
 * into status-bar notifications. A Timer thread posts an empty Message to a Handler built in
 * onCreate, so checkPush runs on the main thread. The task is created in the constructor but
 * cannot fire before onCreate assigns handler, because scheduling happens afterwards. Screen
 * on/off broadcasts go to ScreenBroadCast between onCreate and onDestroy, and state is shared with
 * other classes through static fields of ServicePushInfo.
 */
package com.app.service.push;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.app.main.manager.Logg;
import com.app.util.Util;
import com.lanbetia.model.ModePushItem;

import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {

	private String requestUrl;

	private Timer timer;
	private TimerTask task;
	Handler handler;
	
	/**
	 * Period in milliseconds: 5*60*1000 = 300000.
	 */
	final int TIME_INTERVAL = 5*60*1000;
	
	private ScreenBroadCast screenBroadCast = null;

	private Context context = this;
	
	private  int INDEXT = 0;

	public PushService() {
		task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				// The timer thread only signals; the work runs in handleMessage.
				handler.sendMessage(msg);
			}
		};
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Static flag set on creation so other code can see the service is running.
		ServicePushInfo.isServiceStarted = true;

		registCast();

		timer = new Timer();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				checkPush();
			}
		};
		
		notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);

		// 定时器开始执行 task
		timer.schedule(task, 0, TIME_INTERVAL);// 每5分钟刷新一次
	}

	private NotificationManager notificationManager;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further runs; a message already posted may still be handled.
		timer.cancel();
		if(screenBroadCast!=null){
			this.unregisterReceiver(screenBroadCast);
		}
	}
	

	public void registCast() {
		IntentFilter it = new IntentFilter();
		it.addAction("android.intent.action.SCREEN_OFF");
		it.addAction("android.intent.action.SCREEN_ON");
		if (screenBroadCast == null)
			screenBroadCast = new ScreenBroadCast();
		this.registerReceiver(screenBroadCast, it);
		Logg.i("", "...流程...注册锁屏广播");
	}

	public boolean isRunningForeground() {
		
		String packageName = Util.getPackageName(this);
		String topActivityClassName = Util.getTopActivityName(this);
		System.out.println("packageName=" + packageName + ",topActivityClassName="
				+ topActivityClassName);
		// Foreground means the top activity's class name starts with the package name, as
		// "com.x.app.Main" does with "com.x.app".
		if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
			Log.i("", " ---流程---> isRunningForeGround");
			return true;
		} else {
			Log.i("", " ---流程---> isRunningBackGround");
			return false;
		}
	}

	public void checkPush() {

		// NEXT_TIME is reloaded from the "nexttime" preferences only while it is -1 or 0.
		if (ServicePushInfo.NEXT_TIME == -1 || ServicePushInfo.NEXT_TIME == 0) {
			SPManager sp = SPManager.getInstance(context, "nexttime");
			ServicePushInfo.NEXT_TIME = sp.getStringAsLong("time");
		}
		long currentSeconds = System.currentTimeMillis() / 1000;
		// Fresh data is requested only when a network is available and the app is in the
		// background.
		if (NetUtil.isNetworkAvailable(context) && !isRunningForeground()) {
			PushDataManager.getInstance(context).getPushData();
			Logg.i("", "---push流程--- 获取数据......");
		}

		//存在缓存消息，且应用不在前台
		if (!isRunningForeground() && ServicePushInfo.listNotification != null
				&& ServicePushInfo.listNotification.size() > 0) {
			for (int i = 0; i < ServicePushInfo.listNotification.size(); i++) {
				Log.i("", " --- 流程 --- System.currentTimeMillis()  (getShow_at()+TIME_INTERVAL) "
						+ System.currentTimeMillis() + "---"+ (ServicePushInfo.listNotification.get(i).getShow_at()+TIME_INTERVAL));
				
				// An item is due once the current time in milliseconds reaches getShow_at(); only
				// type 0 items become notifications here.
				if (System.currentTimeMillis() >= ServicePushInfo.listNotification.get(i).getShow_at() 
						&& ServicePushInfo.listNotification.get(i).getType() == 0) {
					// 根据push展示规则取消息
					ModePushItem msg = ServicePushInfo.listNotification.get(i);
						PushViewManager pvm = new PushViewManager();
						pvm._createNotification(context, msg);
				}
			}
		}
	}

}
