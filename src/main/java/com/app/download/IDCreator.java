/*
 * Derives a download id from the task's URL: the lowercase hex MD5 of its UTF-8 bytes, 32
 * characters long, so equal URLs always give equal ids.
 */
package com.app.download;

import com.app.download.util.DownloadTask;

import java.security.MessageDigest;

/**
 * 下载任务ID生成器：同一个下载地址得到同一个ID，DownloadManager据此不重复下载同一地址。
 */
public class IDCreator {

	public String createId(DownloadTask task) {
		String url = task.getUrl();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a signed byte such as -1 into 255, which is written as
				// ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// This fallback, the decimal hashCode, is used if MD5 or UTF-8 is unavailable; the URL
			// must be non-null because both paths call methods on it.
			return String.valueOf(url.hashCode());
		}
	}
}
