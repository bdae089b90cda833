/*
 * Downloads one task over HTTP on its own thread, resuming into the save file with a Range request
 * and making up to three attempts until the status is complete. The status field of the task is
 * shared with other threads. A cancel status set from outside stops the loop before an attempt or
 * between reads. The thread always reports back through manager.finish, whether the task
 * completed, failed or was cancelled.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;

import com.galtenor.assetsonly.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadThread extends Thread {
    private DownloadManager manager;
    private DownloadTask task;
    private Context context;
    public static final String TAG = DownloadThread.class.getSimpleName();

    DownloadThread(DownloadManager manager, DownloadTask task, Context context) {
        // The hash in the thread name lets each task's thread be told apart.
        super("DownloadThread" + task.hash);
        this.manager = manager;
        this.task = task;
        this.context = context;
    }

    @Override
    public void run() {
        // status: 2 downloading, 3 cancelled, 4 complete, 5 failed
        while (++task.retryCount <= 3 && task.status != 4) {
            Logger.debug(TAG, "url=" + task.url + ", save=" + task.savePath + ", retry=" + task.retryCount);

            RandomAccessFile raf = null;
            InputStream bis = null;
            try {
                if (task.status == 3) {
                    break;
                }
                task.status = 2;
                URL url = new URL(task.url);
                HttpURLConnection conn = NetworkUtil.openConnection(url, context);
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(60000);
                conn.setReadTimeout(60000);
                // request the body without compression
                conn.setRequestProperty("Accept-Encoding", "identity");

                File f = new File(task.savePath);
                f.getParentFile().mkdirs();
                long size = 0;

                // An existing file is treated as a partial download whose length starts the Range.
                // If the server does not answer 206, a fresh connection is opened. A file whose
                // length equals that response's Content-Length and passes isValid counts as
                // complete. Otherwise the file is deleted and the download restarts from 0.
                if (f.exists()) {
                    // On the second and later attempts the file is removed first, so f.length()
                    // then gives 0 and the Range starts at byte 0.
                    if (task.retryCount > 1) {
                        f.delete();
                    }
                    size = f.length();
                    conn.setRequestProperty("Range", "bytes=" + size + "-");
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        conn.disconnect();
                        conn = NetworkUtil.openConnection(url, context);
                        // request the body without compression
                        conn.setRequestProperty("Accept-Encoding", "identity");

                        if (size == conn.getContentLength()) {
                            if (task.isValid()) {
                                task.status = 4;
                                conn.disconnect();
                                break;
                            }
                        }
                        f.delete();
                        size = 0;
                    }
                }
                if (task.status == 4) {
                    continue;
                }
                // Expected final size is the bytes on disk plus what this response reports, e.g.
                // 1000 on disk plus Content-Length 3000 gives 4000.
                long rawSize = size + conn.getContentLength();

                bis = new BufferedInputStream(conn.getInputStream());
                raf = new RandomAccessFile(f, "rw");
                // Seeking to size appends after bytes already on disk; with size 0 the file is
                // written from its start.
                raf.seek(size);

                byte[] buf = new byte[4096];
                int len = 0;
                int progress = 0;
                while ((len = bis.read(buf)) != -1) {
                    if (task.status == 3) {
                        break;
                    }
                    size += len;
                    raf.write(buf, 0, len);

                    // Percent of the expected size, e.g. 2000 of 4000 gives 50; the value is kept
                    // only in the local progress variable.
                    int p = (int) (((float) size / (float) rawSize) * 100);
                    if (p != progress) {
                        progress = p;
                    }
                }
                // isValid is checked even after a cancel, so an invalid file is marked failed (5)
                // while a cancelled valid one stays 3.
                if (!task.isValid()) {
                    task.status = 5;
                } else if (task.status != 3) {
                    task.status = 4;
                }
                conn.disconnect();
            } catch (Exception ex) {
                Logger.debug(TAG, "url=" + task.url);
                // Any exception marks the attempt failed unless it was cancelled, and the loop
                // retries while attempts remain.
                if (task.status != 3) {
                    task.status = 5;
                }
                ex.printStackTrace();
            } finally {
                // Close errors are ignored so the retry loop and the final finish call still run.
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                } catch (Exception e2) {

                }
            }
        }
        manager.finish(task);
    }
}
