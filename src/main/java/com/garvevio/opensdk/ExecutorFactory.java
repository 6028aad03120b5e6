package com.garvevio.opensdk;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Builds the executors that ThreadPools holds.
 */
class ExecutorFactory {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private ExecutorFactory() {
    }

    /**
     * One pool of CPU_COUNT + 1 threads for short CPU work.
     */
    static Executor newSharedExecutor() {
        return Executors.newFixedThreadPool(CPU_COUNT + 1);
    }

    /**
     * IO pool: more threads than cores, idle threads end after a second.
     */
    static ExecutorService newIoExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CPU_COUNT + 1, CPU_COUNT * 2 + 1,
                1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Runs tasks one at a time, in order.
     */
    static ExecutorService newSerialExecutor() {
        return Executors.newSingleThreadExecutor();
    }
}
