/*
 * Runs each download on a fixed thread pool sized by DownloadConfig. Data is written to a .part
 * file next to the final path, which is renamed only when the transfer completes, so the final
 * file never appears half-written. addDownloadTask assigns the id and save path, download() drives
 * retries and resumes, transfer() makes one HTTP attempt, and post() moves events to the main
 * thread. init() must be called before any task is added; calling it again replaces the config and
 * the pool, and the old pool still finishes its queued work.
 */
package com.app.download.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理（单例）：在后台线程用 HttpURLConnection 把地址下载到保存目录，
 * 进度和结果在主线程回调 DownloadListener。连接中断时从已下载的部分继续，最多重试 MAX_RETRY 次。
 */
public class DownloadManager {

	private static final int MAX_RETRY = 2;
	private static final int START = 0, UPDATE = 1, PAUSED = 2, RESUMED = 3, SUCCESS = 4, FAILED = 5, RETRY = 6;

	private static DownloadManager instance;

	private DownloadConfig config;
	private ExecutorService executor;
	/**
	 * Holds the ids of queued or running tasks. An id is removed when its runnable ends, whether
	 * normally or by exception, so the same URL can be added again later.
	 */
	private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	private DownloadManager() {
	}

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public synchronized void init(DownloadConfig config) {
		this.config = config;
		if (executor != null) {
			executor.shutdown();
		}
		executor = Executors.newFixedThreadPool(config.maxDownloadThread);
	}

	/**
	 * 加入下载队列；同一地址正在下载时忽略。
	 */
	public void addDownloadTask(final DownloadTask task, final DownloadListener listener) {
		if (config == null) {
			throw new IllegalStateException("DownloadManager.init() has not been called");
		}
		// The id comes from the URL, so adding a URL that is already queued or running is silently
		// ignored, and the new listener receives no events.
		task.setId(config.idCreator.createId(task));
		if (!running.add(task.getId())) {
			return;
		}
		File dir = new File(config.downloadSavePath);
		dir.mkdirs();
		task.setDownloadSavePath(new File(dir, fileName(task)).getAbsolutePath());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					download(task, listener);
				} finally {
					running.remove(task.getId());
				}
			}
		});
	}

	/**
	 * Uses the last path segment if it contains a dot, otherwise the id plus .apk. A path /a/b.apk
	 * gives b.apk; /dl gives the id plus .apk; an unparsable URL yields an empty path and so also
	 * the id plus .apk. The query string never becomes part of the name.
	 */
	private String fileName(DownloadTask task) {
		String path = urlPath(task.getUrl());
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.contains(".") ? name : task.getId() + ".apk";
	}

	private static String urlPath(String url) {
		try {
			String p = new URL(url).getPath();
			return p == null ? "" : p;
		} catch (Exception e) {
			return "";
		}
	}

	private void download(DownloadTask task, DownloadListener listener) {
		post(listener, task, START, 0, 0);
		File file = new File(task.getDownloadSavePath());
		File part = new File(file.getPath() + ".part");
		for (int attempt = 0;; attempt++) {
			try {
				// A leftover .part file from an earlier attempt or run sets the resume offset; its
				// size is read again on every attempt.
				long offset = part.exists() ? part.length() : 0;
				if (offset > 0) {
					post(listener, task, RESUMED, 0, 0);
				}
				transfer(task, part, offset, listener);
				// The old finished file is removed first, because how renameTo treats an existing
				// target depends on the platform.
				file.delete();
				if (!part.renameTo(file)) {
					throw new IOException("cannot rename " + part);
				}
				post(listener, task, SUCCESS, 0, 0);
				return;
			} catch (IOException e) {
				// A failed third attempt deletes the .part file, so the next add starts from zero;
				// earlier failures keep it for resuming. The waits between attempts are 2 s, then
				// 4 s.
				if (attempt >= MAX_RETRY) {
					part.delete();
					post(listener, task, FAILED, 0, 0);
					return;
				}
				post(listener, task, PAUSED, 0, 0);
				try {
					Thread.sleep(2000L * (attempt + 1));
				} catch (InterruptedException ie) {
					// An interrupt ends the task as failed but leaves the .part file in place.
					post(listener, task, FAILED, 0, 0);
					return;
				}
				post(listener, task, RETRY, 0, 0);
			}
		}
	}

	private void transfer(DownloadTask task, File part, long offset, DownloadListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (offset > 0) {
			conn.setRequestProperty("Range", "bytes=" + offset + "-");
		}
		try {
			int code = conn.getResponseCode();
			// A 416 reply with a nonzero offset is taken to mean the .part file already holds the
			// whole file, so both sizes are set to the offset and download() renames it.
			if (code == 416 && offset > 0) {
				// 已下载完整
				task.setDownloadTotalSize(offset);
				task.setDownloadFinishedSize(offset);
				return;
			}
			if (code == HttpURLConnection.HTTP_OK) {
				// Resetting offset also makes the stream below truncate the .part file instead of
				// appending to it.
				offset = 0; // 服务器不支持断点，从头下载
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			int length = conn.getContentLength();
			// The Content-Length of a 206 reply covers only the remaining bytes, so an offset of
			// 1000 plus 4000 gives a total of 5000; -1 marks the total as unknown.
			long total = length > 0 ? offset + length : -1;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part, offset > 0);
			try {
				byte[] buf = new byte[8192];
				long done = offset, lastDone = offset;
				long lastTime = System.currentTimeMillis();
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					task.setDownloadFinishedSize(done);
					task.setDownloadTotalSize(total > 0 ? total : done);
					long now = System.currentTimeMillis();
					// Progress is posted at most every 500 ms. Speed is the bytes since the last
					// post per second, so 65536 bytes over 512 ms gives 128000.
					if (now - lastTime >= 500) {
						post(listener, task, UPDATE, done, (done - lastDone) * 1000 / (now - lastTime));
						lastTime = now;
						lastDone = done;
					}
				}
				// A short read against a known total becomes an IOException, so the retry resumes
				// from the bytes already written.
				if (total > 0 && done < total) {
					throw new IOException("connection closed at " + done + "/" + total);
				}
				// A final update with speed 0 reports the exact last size, which the throttled
				// posts may have skipped.
				if (done > 0) {
					post(listener, task, UPDATE, done, 0);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void post(final DownloadListener l, final DownloadTask task, final int event, final long a, final long b) {
		if (l == null) {
			return;
		}
		// All events go through one main-looper Handler, so listeners see them in posting order; a
		// and b are used only for UPDATE.
		handler.post(new Runnable() {
			@Override
			public void run() {
				switch (event) {
				case START:
					l.onDownloadStart(task);
					break;
				case UPDATE:
					l.onDownloadUpdated(task, a, b);
					break;
				case PAUSED:
					l.onDownloadPaused(task);
					break;
				case RESUMED:
					l.onDownloadResumed(task);
					break;
				case SUCCESS:
					l.onDownloadSuccessed(task);
					break;
				case FAILED:
					l.onDownloadFailed(task);
					break;
				case RETRY:
					l.onDownloadRetry(task);
					break;
				}
			}
		});
	}
}
