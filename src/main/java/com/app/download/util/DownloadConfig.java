/*
 * Immutable download settings built through Builder. The save directory defaults to download under
 * the app cache, downloads run one at a time unless the limit is raised, and an IDCreator is added
 * at build time if none was set. DownloadManager reads these fields directly.
 */
package com.app.download.util;

import android.content.Context;

import com.app.download.IDCreator;

import java.io.File;

/**
 * 下载配置：保存目录、最大同时下载数、任务ID生成器。
 */
public class DownloadConfig {

	final String downloadSavePath;
	final int maxDownloadThread;
	final IDCreator idCreator;

	private DownloadConfig(Builder builder) {
		this.downloadSavePath = builder.downloadSavePath;
		this.maxDownloadThread = builder.maxDownloadThread;
		this.idCreator = builder.idCreator;
	}

	public static class Builder {
		private String downloadSavePath;
		private int maxDownloadThread = 1;
		private IDCreator idCreator;

		public Builder(Context context) {
			// 默认保存在应用缓存目录下的 download
			downloadSavePath = new File(context.getCacheDir(), "download").getAbsolutePath();
		}

		public Builder setDownloadSavePath(String path) {
			this.downloadSavePath = path;
			return this;
		}

		public Builder setMaxDownloadThread(int max) {
			// Values below 1 are raised to 1, so 0 or -3 still gives the fixed pool one worker
			// thread.
			this.maxDownloadThread = Math.max(1, max);
			return this;
		}

		public Builder setDownloadTaskIDCreator(IDCreator creator) {
			this.idCreator = creator;
			return this;
		}

		public DownloadConfig build() {
			if (idCreator == null) {
				idCreator = new IDCreator();
			}
			return new DownloadConfig(this);
		}
	}
}
