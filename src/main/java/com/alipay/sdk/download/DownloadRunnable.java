/*
 * Runs one download on a background thread for a DownloadTask. It prepares the files and a
 * DownloadWorker, starts the worker on its own thread, then polls it and posts ticks to the task's
 * ProgressHandler until it finishes. A resumable task restores its offset from the temp file
 * written by DownloadTask.saveProgress. A non-resumable task wipes both files and starts fresh.
 */
package com.alipay.sdk.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

class DownloadRunnable implements Runnable {
    final DownloadTask task;
    final DownloadTask.ProgressHandler progressHandler;

    DownloadRunnable(DownloadTask task, DownloadTask.ProgressHandler progressHandler) {
        this.task = task;
        this.progressHandler = progressHandler;
    }

    @Override
    public void run() {
        // A new worker is built on every run, replacing any earlier one held by the task.
        this.task.worker = new DownloadWorker(this.task.url, this.task.filePath, this.task);
        long length = -1L;
        if (this.task.resumable) {
            length = this.task.fetchContentLength();
            // A failed request or an unknown length (-1) aborts the run. It posts one tick so the
            // handler can report the state.
            if (length <= 0L) {
                this.progressHandler.sendEmptyMessage(0);
                return;
            }
        } else {
            File file = new File(this.task.filePath);
            if (file.exists()) {
                file.delete();
            }
            file = new File(this.task.tempFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
        // The two readLong calls must stay in the order saveProgress writes them: downloaded
        // first, then total. If there is no temp file, the exception is only printed and the
        // worker keeps its initial counts.
        if (this.task.resumable) {
            // Restore the saved progress from the temp file
            FileInputStream fileStream = null;
            ObjectInputStream objectStream = null;
            try {
                fileStream = new FileInputStream(this.task.tempFilePath);
                objectStream = new ObjectInputStream(fileStream);
                this.task.worker.setDownloaded(objectStream.readLong());
                this.task.worker.setTotal(objectStream.readLong());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Either stream may still be null if opening failed; the empty catches absorb
                    // the resulting exception.
                    fileStream.close();
                } catch (Exception e) {
                }
                try {
                    objectStream.close();
                } catch (Exception e) {
                }

            }
            // A saved total that differs from the server's length means the remote file changed or
            // nothing was saved. For example, a saved 5000 against a current 6000 deletes both
            // files and restarts from 0 with total 6000.
            if (this.task.worker.getTotal() != length) {
                File staleFile = new File(this.task.filePath);
                if (staleFile.exists()) {
                    staleFile.delete();
                }
                staleFile = new File(this.task.tempFilePath);
                if (staleFile.exists()) {
                    staleFile.delete();
                }
                this.task.worker.setDownloaded(0L);
                this.task.worker.setTotal(length);
            }
        }
        new Thread(this.task.worker).start();
        // Reset so this download can deliver its own onComplete, even if the handler already
        // completed an earlier one.
        this.progressHandler.completionSent = false;
        while (!this.task.worker.isFinished()) {
            try {
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.progressHandler.sendEmptyMessage(0);
        }
        // One last tick after the loop ensures the handler sees the finished state, even if the
        // worker finished during the final sleep.
        this.progressHandler.sendEmptyMessage(0);
    }
}
