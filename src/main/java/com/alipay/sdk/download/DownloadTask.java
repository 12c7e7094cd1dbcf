/*
 * Configures and starts a file download and reports its progress to a DownloadListener on the main
 * thread. Callers set the URL, the file path (which also fixes a ".tmp" progress file) and a
 * listener, then call start2. start2 runs DownloadRunnable on a new thread, which drives a
 * DownloadWorker. The task shares its url, paths, resumable flag and worker with the runnable and
 * with ProgressHandler. ProgressHandler turns periodic ticks into onProgress, onComplete or
 * onError callbacks.
 */
package com.alipay.sdk.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class DownloadTask {
    String url;
    String filePath;
    private DownloadListener listener;
    DownloadWorker worker;
    String tempFilePath;
    /**
     * When true, a download continues from the offset saved in the temp file and needs the server
     * to report a positive content length.
     */
    public boolean resumable = false;

    public final void setUrl(String url) {
        this.url = url;
    }

    protected final boolean isResumable() {
        return this.resumable;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
        // For example, "/sdcard/a.apk" gives the temp path "/sdcard/a.apk.tmp".
        this.tempFilePath = (filePath + ".tmp");
    }

    public final void setListener(DownloadListener listener) {
        // A null listener leaves the current one in place.
        if (listener != null) {
            this.listener = listener;
        }
    }

    public final void start2() {
        // The handler is bound to the main looper, so listener callbacks run on the UI thread
        // whichever thread posts the ticks.
        final ProgressHandler progressHandler = new ProgressHandler(Looper.getMainLooper(), this);
        new Thread(new DownloadRunnable(this, progressHandler)).start();
    }

    public final void cancel() {
        this.worker.stop();
    }

    /**
     * Returns -1 if the request fails. requestEntity then yields null, and the call on it throws
     * into the catch.
     */
    final long fetchContentLength() {
        long length = -1L;
        try {
            length = requestEntity(this.url).getContentLength();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    // Writes downloaded and total byte counts to the temp file
    protected final void saveProgress() {
        // Overwrites the temp file with two longs, downloaded then total, which is the order
        // DownloadRunnable reads them back in.
        FileOutputStream fileStream = null;
        ObjectOutputStream objectStream = null;
        try {
            fileStream = new FileOutputStream(this.tempFilePath);
            objectStream = new ObjectOutputStream(fileStream);
            objectStream.writeLong(this.worker.getDownloaded());
            objectStream.writeLong(this.worker.getTotal());
            objectStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fileStream.close();
            } catch (Exception e) {
            }
            try {
                objectStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Performs a GET and returns the response entity only for status 200. Any other status, and
     * any transport or SSL error, is printed and turned into a null return.
     */
    private static HttpEntity requestEntity(String url)
            throws Exception {
        HttpClient httpClient = null;
        HttpGet httpGet = null;
        try {
            httpGet = new HttpGet(url);
            httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                throw new Exception("net work exception,ErrorCode :" + statusCode);
            }
            return response.getEntity();
        } catch (SSLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static interface DownloadListener {
        public abstract void onComplete();

        public abstract void onProgress();

        public abstract void onError();
    }

    /**
     * Turns the empty messages posted by DownloadRunnable into listener callbacks. It reads the
     * task through a weak reference so that pending messages do not keep the task alive.
     */
    static class ProgressHandler extends Handler {
        WeakReference taskRef;
        /**
         * Guards against a second onComplete: the runnable can post more than one tick after the
         * worker finishes.
         */
        boolean completionSent = false;

        private ProgressHandler(Looper looper, DownloadTask task) {
            super(looper);
            this.taskRef = new WeakReference(task);
        }

        @Override
        public void handleMessage(Message message) {
            if (((DownloadTask) this.taskRef.get()).listener != null) {
                // 50 stands for "in progress" when there is no total to measure against.
                float progress = 50.0F;
                try {
                    if (((DownloadTask) this.taskRef.get()).resumable) {
                        // Integer percentage computed with long division: 2500 of 5000 bytes gives
                        // 50. A zero total throws, and the catch reports it as onError.
                        progress = 100L * ((DownloadTask) this.taskRef.get()).worker.getDownloaded() / ((DownloadTask) this.taskRef.get()).worker.getTotal();
                    } else if (((DownloadTask) this.taskRef.get()).worker.isFinished()) {
                        progress = 100.0F;
                    }
                    if (((DownloadTask) this.taskRef.get()).worker.isFinished()) {
                        // A finished download at exactly 100 completes once. Later ticks at 100
                        // fall through every branch and do nothing.
                        if ((progress == 100.0F) && (!this.completionSent)) {
                            ((DownloadTask) this.taskRef.get()).listener.onComplete();
                            this.completionSent = true;
                        } else if (progress > 100.0F) {
                            // More bytes than the expected total means the files are inconsistent,
                            // so both are removed before reporting the error.
                            File file = new File(((DownloadTask) this.taskRef.get()).filePath);
                            if (file.exists()) {
                                file.delete();
                            }
                            file = new File(((DownloadTask) this.taskRef.get()).tempFilePath);
                            if (file.exists()) {
                                file.delete();
                            }

                            ((DownloadTask) this.taskRef.get()).listener.onError();
                        } else if (!this.completionSent) {
                            ((DownloadTask) this.taskRef.get()).listener.onError();
                        }
                    } else {
                        ((DownloadTask) this.taskRef.get()).listener.onProgress();
                    }
                } catch (Exception e) {
                    ((DownloadTask) this.taskRef.get()).listener.onError();
                }
            }
        }
    }
}
