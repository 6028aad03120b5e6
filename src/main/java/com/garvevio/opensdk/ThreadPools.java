/*
 * Holds the process-wide executors the SDK runs work on. The shared, IO and serial executors are
 * created once when the class loads. The IO executor comes from ExecutorFactory only on an Android
 * runtime and is a cached thread pool elsewhere. The single-thread scheduled executor is built on
 * first request.
 */
package com.garvevio.opensdk;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadPools {
    private static final Object LOCK = new Object();
    private static final Executor sharedExecutor = ExecutorFactory.newSharedExecutor();
    private static final ExecutorService ioExecutor = isAndroidRuntime() ? ExecutorFactory.newIoExecutor() : Executors.newCachedThreadPool();

    private static final ExecutorService serialExecutor = ExecutorFactory.newSerialExecutor();

    private static ScheduledExecutorService scheduledExecutor;

    ThreadPools() {
    }

    /**
     * Matches "android" in the java.runtime.name property, ignoring case; a missing property
     * counts as not Android.
     */
    private static boolean isAndroidRuntime() {
        String javaRuntimeName = System.getProperty("java.runtime.name");
        if (javaRuntimeName == null) return false;

        return javaRuntimeName.toLowerCase(Locale.US).contains("android");
    }

    public static Executor getIoExecutor() {
        return ioExecutor;
    }

    public static Executor getSharedExecutor() {
        return sharedExecutor;
    }

    /**
     * The lock makes concurrent first calls share one pool instead of each creating its own.
     */
    public static ScheduledExecutorService getScheduledExecutor() {
        synchronized (LOCK) {
            if (scheduledExecutor == null) {
                scheduledExecutor = Executors.newScheduledThreadPool(1);
            }

            return scheduledExecutor;
        }
    }

    public static ExecutorService getSerialExecutor() {
        return serialExecutor;
    }
}
