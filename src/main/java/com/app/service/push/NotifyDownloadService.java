/*
 * Starts a download for each distinct path sent in a start intent and shows its progress in one
 * status-bar notification with id 0. onStartCommand records the path in downloadPath, passes a
 * task to the DownloadManager singleton with this service as listener, and posts the first
 * notification. The DownloadListener callbacks then rewrite that same notification object, so they
 * rely on onStartCommand having created it. Paths leave downloadPath on success, failure or
 * cancel, keyed by task.getUrl(), after which the same path can be queued again.
 */
package com.app.service.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.app.constants.Constants;
import com.app.download.SourceProvicer;
import com.app.download.util.DownloadListener;
import com.app.download.util.DownloadManager;
import com.app.download.util.DownloadTask;
import com.app.main.manager.Show;
import com.norravio.main.R;

import java.io.File;
import java.util.LinkedList;

public class NotifyDownloadService extends Service implements DownloadListener {

	private Notification notification;
	private NotificationManager manager;

	/**
	 * Paths with a download in flight, used to reject a second start for the same path. Removal is
	 * keyed by the task URL, so an entry clears only when that URL equals the path passed to
	 * SourceProvicer.getSimpleTask.
	 */
	LinkedList<String> downloadPath = new LinkedList<String>();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding yields no IBinder; the service is driven only through start intents.
		return null;
	}

	@Override
	public void onCreate() {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String path = intent.getStringExtra("path");
			if (!TextUtils.isEmpty(path)) {
				// A repeated path only raises a toast; no second task is queued and the current
				// notification is left alone.
				if (!downloadPath.contains(path)) {
					downloadPath.add(path);
					DownloadManager.getInstance().addDownloadTask(SourceProvicer.getSimpleTask(path), this);
					notification = new Notification(R.drawable._icon_144, "开始下载", System.currentTimeMillis());
					notification.setLatestEventInfo(this, getString(R.string.app_name)+"提醒您", "开始准备", null);
					manager.notify(0, notification);
				}else{
					Show.showFailToast(this, "任务已存在");
				}
				// A handled path returns the superclass result; a null intent or empty path falls
				// through to START_NOT_STICKY, so the system does not recreate the service for it.
				return super.onStartCommand(intent, flags, startId);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDownloadStart(DownloadTask task) {
		notification.setLatestEventInfo(this, getString(R.string.app_name)+"提醒您", "准备开始", null);
		manager.notify(0, notification);
	}

	@Override
	public void onDownloadUpdated(DownloadTask task, long doneSize, long increaseSize) {
		long total = task.getDownloadTotalSize();
		// The product is taken in long before dividing, then cast: 512 of 2048 bytes gives
		// 512*100/2048 = 25.
		int downloadNum = (int) (doneSize * 100 / total);
		notification.setLatestEventInfo(this, getString(R.string.app_name)+"提醒您", "正在下载中..." + downloadNum + "%", null);
		// Assigning, not OR-ing, replaces any earlier flags, and keeps the progress entry from
		// being swiped away while downloading.
		notification.flags = Notification.FLAG_NO_CLEAR;
		manager.notify(0, notification);

	}

	@Override
	public void onDownloadPaused(DownloadTask task) {
		notification.setLatestEventInfo(this, "暂停下载", "", null);
		manager.notify(0, notification);
	}

	@Override
	public void onDownloadResumed(DownloadTask task) {
		notification.setLatestEventInfo(this, "恢复下载", "", null);
		manager.notify(0, notification);
	}

	@Override
	public void onDownloadSuccessed(DownloadTask task) {
		notification.setLatestEventInfo(this, "下载成功", "点击安装", null);

		notification.defaults = Notification.DEFAULT_SOUND;
		// AUTO_CANCEL replaces the FLAG_NO_CLEAR set during updates, so the finished entry can be
		// dismissed and closes when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		String path = task.getDownloadSavePath();
		
				
		if (Constants.ISAUTOINSTALL) {
			if(downloadPath.size()>0){
				downloadPath.remove(task.getUrl());
			}
			installApk(path);
			// The installer is launched directly in this branch, so the notification is removed
			// instead of being made tappable.
			manager.cancel(0);
			
		} else {
			downloadPath.remove(task.getUrl());
			if (path != null && !path.equals("")) {
				// Uri.parse(...).getPath() gives the file path for both a file: URI and a plain
				// absolute path.
				File apkFile = new File(Uri.parse(path).getPath());
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);

				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

				// Tapping the notification opens the package installer for the saved file instead
				// of launching it now.
				PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
				notification.contentIntent = pi;
				manager.notify(0, notification);
			}

		}
	}

	@Override
	public void onDownloadRetry(DownloadTask task) {

	}

	@Override
	public void onDownloadCanceled(DownloadTask task) {
		downloadPath.remove(task.getUrl());
		notification.setLatestEventInfo(this, "取消下载", "", null);
		manager.notify(0, notification);
		// Posting then cancelling id 0 at once leaves no notification showing.
		manager.cancel(0);
	}

	@Override
	public void onDownloadFailed(DownloadTask task) {
		downloadPath.remove(task.getUrl());
		notification.setLatestEventInfo(this, "下载失败", "", null);
		manager.notify(0, notification);
		manager.cancel(0);
	}
	
	/**
	 * Opens the system package installer for the file at path; FLAG_ACTIVITY_NEW_TASK is required
	 * because a Service context has no activity task. A null or empty path does nothing.
	 */
	public void installApk(String path){
		if (path != null && !path.equals("")) {
			File apkFile = new File(Uri.parse(path).getPath());
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);

			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

			startActivity(intent);
		}
	}
}
