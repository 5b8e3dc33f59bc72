/*
 * Hands SDK work to a shared scheduled executor after a delay, and logs any task that throws
 * instead of losing its failure.
 */
package com.jalnoren.aiolos.util;

import com.jalnoren.aiolos.interfaces.Task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's worker: one background thread that runs tasks in the order they fall due.
 */
public class ThreadUtil {

    /**
     * With a single thread, tasks never overlap. A task posted with delay d runs after everything
     * that falls due earlier, and the tests rely on this to wait for work.
     */
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor();

    public static void postDelayed(final Task task, long delayMillis) {
        WORKER.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    LogUtil2.warn("task failed: " + e);
                }
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
