/*
 * Keeps one process-wide table of download tasks keyed by hash and starts one background thread
 * for each hash not already in the table. enqueue is the entry point, and the spawned thread calls
 * finish when it stops. finish either hands the task to its listener or drops the entry, and
 * getStatus reads the status the thread writes into the task.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;

import java.util.Hashtable;
import java.util.Map;

public class DownloadManager {
    public static final String TAG = DownloadManager.class.getSimpleName();
    private static DownloadManager instance;
    private Map<String, DownloadTask> tasks = new Hashtable<String, DownloadTask>();

    private DownloadManager() {

    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private void startDownload(DownloadTask task, Context context) {
        DownloadThread t = new DownloadThread(this, task, context);
        t.start();
    }

    /**
     * With a listener set, the entry stays in the table, so a later enqueue of the same hash
     * starts nothing until cancel removes it.
     */
    public void finish(DownloadTask task) {
        if (task.listener != null) {
            task.listener.onFinished(task);
        } else {
            tasks.remove(task.hash);
        }
    }

    /**
     * A hash already present is ignored, so repeated calls never start a second thread for the
     * same task.
     */
    public void enqueue(DownloadTask task, Context context) {
        DownloadTask t = tasks.get(task.hash);
        if (t == null) {
            tasks.put(task.hash, task);
            startDownload(task, context);
        }
    }

    public void cancel(String hash) {
        tasks.remove(hash);
    }

    /**
     * Returns 0 for an unknown hash; other values are the ones DownloadThread writes (2, 3, 4 or
     * 5).
     */
    public int getStatus(String hash) {
        DownloadTask task = tasks.get(hash);
        return task != null ? task.status : 0;
    }

    interface DownloadListener {
        public void onFinished(DownloadTask task);
    }
}
