/*
 * Wraps a download URL in a new DownloadTask; the id and save path are set later.
 */
package com.app.download;

import com.app.download.util.DownloadTask;

/**
 * 下载任务来源：由下载地址生成下载任务。
 */
public class SourceProvicer {

	public static DownloadTask getSimpleTask(String url) {
		return new DownloadTask(url);
	}
}
