/*
 * Wraps one shared scheduled pool for running tasks now, after a delay, or repeatedly; a null task
 * is ignored by every method.
 */
package com.dh.framework.manager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Executor管理
 */
public class ExecutorManager {

    private static ScheduledExecutorService executors;

    static {
        // Two core threads, so at most two tasks run at once and the rest wait in the queue.
        executors = Executors.newScheduledThreadPool(2);
    }

    public static void post(Runnable runnable) {
        if (runnable != null) {
            executors.execute(runnable);
        }

    }

    public static void postDelay(Runnable runnable, long delay) {
        if (runnable != null) {
            executors.schedule(runnable, delay, TimeUnit.MILLISECONDS);
        }
    }

    public static void scheduleAtFixedRate(Runnable runnable, long delay) {
        if (runnable != null) {

            // delay is in seconds here: 5 becomes a 5000 ms period, and the first run is
            // immediate. Zero or a negative value makes the executor throw
            // IllegalArgumentException.
            executors.scheduleAtFixedRate(runnable, 0, 1000 * delay, TimeUnit.MILLISECONDS);
        }
    }

    public static void scheduleWithFixedDelay(Runnable runnable, long delay) {
        if (runnable != null) {
            executors.scheduleWithFixedDelay(runnable, 0, 1000 * delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Unlike the two-argument overload, the times are used as given in unit and are not converted
     * from seconds.
     */
    public static void scheduleWithFixedDelay(Runnable runnable, long initialDelay,
                                              long delay, TimeUnit unit) {
        if (runnable != null) {
            executors.scheduleWithFixedDelay(runnable, initialDelay, delay, unit);
        }
    }

}
