/*
 * Runs background tasks, such as error-log uploads, on one small static thread pool. post hands
 * each task to the pool; a task the pool cannot take is reported on standard error and dropped
 * instead of throwing back to the caller.
 */
package com.dh.log.error;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DHErrorExecutor {

    private static int corePoolSize = 1;// 核心线程数
    private static int maximumPoolSize = 2; // 最大线程数
    private static long keepAliveTime = 15;
    private static TimeUnit unit = TimeUnit.SECONDS;
    /**
     * The second thread starts only once these 16 slots are full; with two running and sixteen
     * queued, the next post is rejected.
     */
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(16);
    private static ThreadFactory threadFactory = new NameTreadFactory();
    private static RejectedExecutionHandler handler = new MyIgnorePolicy();
    private static Executor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);

    public static void post(Runnable runnable) {
        if (runnable != null && executor != null) {
            executor.execute(runnable);
        }
    }

    public static class MyIgnorePolicy implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            doLog(r, e);
        }

        private void doLog(Runnable r, ThreadPoolExecutor e) {
            System.err.println(r.toString() + " rejected");
        }

    }

    static class NameTreadFactory implements ThreadFactory {

        private final AtomicInteger mThreadNum = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named dh-thread-1, dh-thread-2 and so on; the counter keeps rising as
            // expired extra threads are replaced.
            Thread t = new Thread(r, "dh-thread-" + mThreadNum.getAndIncrement());
            return t;
        }
    }

}
