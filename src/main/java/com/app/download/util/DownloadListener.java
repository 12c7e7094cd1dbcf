/*
 * DownloadManager posts these callbacks to the main looper, and they arrive in the order posted:
 * start first, then updates, pauses, resumes and retries, and finally success or failure.
 */
package com.app.download.util;

/**
 * 下载状态回调，均在主线程调用。
 */
public interface DownloadListener {

	void onDownloadStart(DownloadTask task);

	/** finishedSize 已下载字节数，trafficSpeed 当前速度（字节/秒） */
	void onDownloadUpdated(DownloadTask task, long finishedSize, long trafficSpeed);

	/** 连接中断，等待重试 */
	void onDownloadPaused(DownloadTask task);

	/** 从已下载的部分继续下载 */
	void onDownloadResumed(DownloadTask task);

	void onDownloadSuccessed(DownloadTask task);

	void onDownloadCanceled(DownloadTask task);

	void onDownloadFailed(DownloadTask task);

	/** 准备重新连接 */
	void onDownloadRetry(DownloadTask task);
}
