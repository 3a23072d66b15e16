/*
 * A lazily created singleton that queues tasks onto one worker thread, so tasks never overlap and
 * run in submission order.
 */
package com.zenratra.t.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs submitted tasks one at a time, in submission order, on its own background thread.
 */
public class SingelTaskService {
    private static SingelTaskService instance;

    public static synchronized SingelTaskService getInstance() {
        if (instance == null) {
            instance = new SingelTaskService();
        }
        return instance;
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SingelTaskService");
            // A daemon thread, so pending tasks alone do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Returns at once. If a task throws, that worker ends and the executor starts a new thread for
     * the next task.
     */
    public void submitTask(Runnable task) {
        executor.execute(task);
    }
}
