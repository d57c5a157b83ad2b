/*
 * Process-wide delayed-task runner: instance always returns the same object. Because the executor
 * has one thread, tasks run one at a time in the order their delays expire.
 */
package com.youku.network;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs delayed work for the network calls on one daemon thread.
 */
public class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "network-scheduler");
            // A daemon thread does not keep the JVM running, so pending delayed tasks can be
            // dropped when the process exits.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static TaskScheduler instance() {
        return INSTANCE;
    }

    public void schedule(Runnable task, long delay, TimeUnit unit) {
        executor.schedule(task, delay, unit);
    }
}
