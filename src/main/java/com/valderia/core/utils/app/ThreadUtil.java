package com.valderia.core.utils.app;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    /**
     * Runs background on a background thread, then after: on the main thread when afterOnMain,
     * else on the same background thread. after runs even if background throws.
     */
    public static void runInBackground(final Runnable background, final Runnable after, final boolean afterOnMain) {
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    background.run();
                } finally {
                    if (after != null) {
                        if (afterOnMain) {
                            MAIN.post(after);
                        } else {
                            after.run();
                        }
                    }
                }
            }
        });
    }

    /** Runs at once when already on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable runnable) {
        if (isOnMainThread()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbackOnMain(Runnable runnable) {
        MAIN.removeCallbacks(runnable);
    }
}
