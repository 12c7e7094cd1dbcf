/*
 * Carries one download's URL plus the id, save path and sizes, which DownloadManager sets from
 * inside the package; the sizes are written on a worker thread and read from other threads.
 */
package com.app.download.util;

/**
 * 一个下载任务：下载地址、保存路径和进度。
 */
public class DownloadTask {

	private final String url;
	private String id;
	private String downloadSavePath;
	/**
	 * Both size fields are volatile so that values written by the download thread are visible to
	 * readers on the main thread without locking.
	 */
	private volatile long downloadTotalSize;
	private volatile long downloadFinishedSize;

	public DownloadTask(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	String getId() {
		return id;
	}

	void setId(String id) {
		this.id = id;
	}

	/** 下载文件保存的完整路径 */
	public String getDownloadSavePath() {
		return downloadSavePath;
	}

	void setDownloadSavePath(String downloadSavePath) {
		this.downloadSavePath = downloadSavePath;
	}

	/** 文件总大小（字节），未知时为已下载大小 */
	public long getDownloadTotalSize() {
		return downloadTotalSize;
	}

	void setDownloadTotalSize(long downloadTotalSize) {
		this.downloadTotalSize = downloadTotalSize;
	}

	public long getDownloadFinishedSize() {
		return downloadFinishedSize;
	}

	void setDownloadFinishedSize(long downloadFinishedSize) {
		this.downloadFinishedSize = downloadFinishedSize;
	}
}
