/*
 * Downloads an APK through the system DownloadManager and starts the package installer when that
 * download completes. One instance, obtained through _getAppDownload, registers a DownloadReceiver
 * for ACTION_DOWNLOAD_COMPLETE. Either downloadAndInstall overload enqueues a request into the
 * public Downloads folder and records its id in downloadTaskId, and the receiver acts only on
 * completion broadcasts that carry that id. On success it clears VersionPersistent and opens the
 * local file with an install intent; otherwise it shows a failure toast.
 */
package com.app.download.auto;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.app.main.manager.Logg;
import com.norravio.main.R;
import com.lanbetia.model.ModeDownload;

import java.io.File;

public class AppDownloadService {

	private DownloadManager downloader;
	private DownloadReceiver downloaderReceiver;
	/**
	 * Shared instance created lazily by _getAppDownload; it keeps the Context it was first built
	 * with.
	 */
	public static AppDownloadService updateServiceInstance = null;
	private Version latestVersion;
	/**
	 * When true, onFoundLatestVersion starts the download immediately instead of only storing the
	 * version.
	 */
	private boolean updateDirectly = false;

	private Context context;

	private boolean isRegistered = false;
	/**
	 * Holds the id of the most recently enqueued request; the receiver ignores completion
	 * broadcasts for any other id.
	 */
	private long downloadTaskId = -12306;

	public AppDownloadService(Context context) {
		this.context = context;
		downloaderReceiver = new DownloadReceiver();
		_callOnResume();
	}

	public void _callOnResume() {
		// The flag keeps repeated calls from registering the same receiver twice.
		if (!isRegistered) {
			isRegistered = true;
			context.registerReceiver(downloaderReceiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}

	public void unRegisterReceiver() {
		// Clearing the flag lets a later _callOnResume register the receiver again.
		context.unregisterReceiver(downloaderReceiver);
		isRegistered = false;
	}

	class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			Logg.i("", "DownloadReceiver................");
			// downloader is set only in downloadAndInstall, so a broadcast arriving before any
			// request was enqueued is ignored.
			if (downloader == null) {
				return;
			}

			// A broadcast without the extra reads as 0.
			long completeId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			if (completeId != downloadTaskId) {
				return;
			}
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadTaskId);
			Cursor cur = downloader.query(query);
			// An empty cursor skips both the install and the failure toast.
			if (cur.moveToFirst()) {
				int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
				if (DownloadManager.STATUS_SUCCESSFUL == cur
						.getInt(columnIndex)) {
					// Stored version data is cleared only when the download succeeded.
					new VersionPersistent(context).clear();
					String uriString = cur
							.getString(cur
									.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					File apkFile = new File(Uri.parse(uriString).getPath());
					Intent installIntent = new Intent();
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.setAction(Intent.ACTION_VIEW);
					installIntent.setDataAndType(Uri.fromFile(apkFile),
							"application/vnd.android.package-archive");

					context.startActivity(installIntent);
				} else {
					Toast.makeText(context,
							R.string.download_failure, Toast.LENGTH_SHORT)
							.show();
				}
			}
			cur.close();
		}
	}

	@SuppressLint("NewApi")
	public void downloadAndInstall(Version latestVersion) {
		// 如果服务器版本号为null或者是没有网络的话就不继续执行了。 直接return
		if (latestVersion == null || !isNetworkActive()) {
			return;
		}
		downloader = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadTaskId);
		downloader.query(query);
		DownloadManager.Request task = new DownloadManager.Request(
				Uri.parse(latestVersion.getSoft()));
		// The file name from the URL serves as both destination name and title prefix, e.g.
		// ".../app.apk" with version 2.1 gives the title "app.apk - v2.1".
		String apkName = extractName(latestVersion.getSoft());
		String title = String.format("%s - v%s", apkName,
				latestVersion.getVersion());
		task.setTitle(title);
		String feature = latestVersion.feature;
		task.setDescription(feature);
		task.setVisibleInDownloadsUi(true);
		// Mobile and Wi-Fi are both allowed, so the download does not wait for Wi-Fi.
		task.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		task.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				apkName);
		// Overwrites any earlier id, so only the latest request can trigger an install.
		downloadTaskId = downloader.enqueue(task);
	}

	@SuppressLint("NewApi")
	public void downloadAndInstall(ModeDownload latestVersion) {
		// 如果没有网络的话就不继续执行了。 直接return
		if (!isNetworkActive()) {
			return;
		}
		downloader = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadTaskId);
		downloader.query(query);
		DownloadManager.Request task = new DownloadManager.Request(
				Uri.parse(latestVersion.getSoft()));
		String apkName = extractName(latestVersion.getSoft());
		String title = String.format("%s - v%s", apkName,
				latestVersion.getVersion());
		task.setTitle(title);
		String feature = latestVersion.getFeature();
		task.setDescription(feature);
		task.setVisibleInDownloadsUi(true);
		task.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		task.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				apkName);
		downloadTaskId = downloader.enqueue(task);
	}

	boolean isNetworkActive() {
		// Any connection type counts; only NONE is rejected.
		return NetworkUtil.getNetworkType(context) != NetworkUtil.NONE;
	}

	String extractName(String path) {
		String tempFileName = "_temp@" + path.hashCode();
		if (path != null) {
			boolean dot = path.substring(path.length() - 5, path.length())
					.contains(".");
			if (dot) {
				tempFileName = path.substring(path.lastIndexOf(File.separator) + 1);
			}
		}
		return tempFileName;
	}

	public void onFoundLatestVersion(Version version) {

		this.latestVersion = version;

		if (updateDirectly) {
			// The download is enqueued before the toast naming the new version is shown.
			downloadAndInstall(this.latestVersion);
			String versionTipFormat = context.getResources().getString(
					R.string.update_latest_version_title);
			Toast.makeText(
					context,
					String.format(versionTipFormat, this.latestVersion.getVersion()),
					Toast.LENGTH_LONG).show();
		}

	}

	public void onCurrentIsLatest(boolean show) {
		// The toast appears only when the caller asks for it.
		if (show) {
			Toast.makeText(context, R.string.is_latest_version_label,
					Toast.LENGTH_LONG).show();
		}
	}

	public static AppDownloadService _getAppDownload(Context context) {
		// Later calls return the existing instance and ignore their context argument.
		if (updateServiceInstance == null) {
			updateServiceInstance = new AppDownloadService(context);
		}
		return updateServiceInstance;
	}

}
