/*
 * Runs Retrofit calls with retries, either on a private thread pool (retryEnqueue) or on the
 * calling thread (syncEnqueue). Both report through a RetryCallback that is told of each failed
 * try and asked for the delay before the next. For URLs that AppUtils counts as CN SDK hosts, the
 * try limit is raised to at least three, and once that limit is hit one extra try goes to a backup
 * host before onFailure. A success is any response whose isSuccessful is true; anything else,
 * thrown or returned, counts as a failure. The singleton also holds a map of global headers that
 * callers can add to, remove from and read.
 */
package com.valderia.core.network;

import android.os.SystemClock;

import com.valderia.core.network.okhttp3.HttpUrl;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Callback;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.app.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SDKRetrofitHelper {
    private static final String TAG = "SDKRetrofitHelper";
    /**
     * A plain HashMap, handed out live by getGlobalHeader.
     */
    private final Map<String, String> globalHeader = new HashMap<>();
    private final ThreadPoolExecutor executor;
    /**
     * Minimum number of tries on the original host for CN SDK URLs, before the backup-host try.
     */
    private static final int CN_SDK_HOST_TRY_COUNT = 3;


    private SDKRetrofitHelper() {
        // With a SynchronousQueue nothing is buffered: each task goes to an idle thread or gets a
        // new one, with no upper bound, and threads beyond the two core ones exit after 60 idle
        // seconds.
        this.executor = new ThreadPoolExecutor(2, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
        // Starts the two core threads now instead of on the first task.
        executor.prestartAllCoreThreads();
    }

    public static SDKRetrofitHelper getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        private static final SDKRetrofitHelper instance = new SDKRetrofitHelper();
    }

    private boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * The server reports success only with code 0; a null state counts as failure.
     */
    public static boolean isSucceedState(SDKServerResponseState state) {
        if (state == null) {
            return false;
        }
        return state.getCode() == 0;
    }


    public SDKRetrofitHelper addGlobalHeader(String key, String value) {
        // A null or whitespace-only key or value is silently ignored, and the method returns this
        // for chaining.
        if (!isEmptyString(key) && !isEmptyString(value)) {
            globalHeader.put(key, value);
        }
        return this;
    }

    /**
     * Returns the live map, so changes made by the caller affect the helper's state.
     */
    public Map<String, String> getGlobalHeader() {
        return globalHeader;
    }

    public SDKRetrofitHelper removeGlobalHeader(String key) {
        if (!isEmptyString(key)) {
            this.globalHeader.remove(key);
        }
        return this;
    }

    public interface RetryCallback<T> extends Callback<T> {
        /**
         * Called for each failed try that will be retried, with tryCount the 1-based number of the
         * try that just failed.
         */
        void onRetryFailure(Call<T> call, Throwable t, int tryCount);

        /**
         * Milliseconds to wait before the next try; retryEnqueue treats a negative result as zero.
         */
        long onRetryDelay(int tryCount);
    }

    public <T> void retryEnqueue(final Call<T> originCall, final RetryCallback<T> callback, int maxTryTimes) {
        if (originCall == null) {
            return;
        }
        // The full URL is taken once from the original request and used both to detect a CN SDK
        // host and to derive the backup URL.
        final String cnUrl = originCall.request().url().url().toString();
        int targetMaxTryTimes;
        if (AppUtils.isCNSDKUrl(cnUrl)) {
            targetMaxTryTimes = Math.max(maxTryTimes, CN_SDK_HOST_TRY_COUNT);
        } else {
            targetMaxTryTimes = maxTryTimes;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int realMaxTryTimes = targetMaxTryTimes;
                // A zero or negative limit still allows one try, because for a non-CN host the
                // first failure then goes straight to onFailure.
                if (realMaxTryTimes <= 0) {
                    realMaxTryTimes = 0;
                }
                int tries = 1;
                Call<T> call = originCall;
                long tryDelay = 0L;
                while (true) {
                    // The clone is taken before execute because a Retrofit call can be executed
                    // only once; the next retry runs on this fresh copy.
                    Call<T> cloneCall = call.clone();
                    try {
                        Response<T> response = call.execute();
                        if (response != null) {
                            if (response.isSuccessful()) {
                                if (callback != null) {
                                    // Callbacks run on the pool thread, not on the caller's
                                    // thread.
                                    callback.onResponse(call, response);
                                }
                                return;
                            }
                            throw new Exception("http response error:" + response);
                        }
                        throw new Exception("no http response");
                    } catch (Throwable t) {
                        long nextTryDelay;
                        // Trace for a CN host with maxTryTimes 1: the limit becomes 3. Tries 1 and
                        // 2 fail and wait for onRetryDelay, try 3 fails and switches to the backup
                        // host with no delay, and a failing try 4 calls onFailure, four tries in
                        // all.
                        if (tries < realMaxTryTimes) {
                            if (callback != null) {
                                callback.onRetryFailure(call, t, tries);
                                // Without a callback, tryDelay keeps its last value, which starts
                                // at zero and is reset to zero by the backup branch.
                                tryDelay = callback.onRetryDelay(tries);
                            }
                            if (tryDelay < 0) {
                                tryDelay = 0;
                            }
                            nextTryDelay = tryDelay;
                            tries++;
                            call = cloneCall;
                        } else if (tries == realMaxTryTimes && AppUtils.isCNSDKUrl(cnUrl)) {
                            // last try on a CN SDK host: switch to the backup host
                            HttpUrl httpUrl = HttpUrl.parse(AppUtils.getBackUpCNSDKUrl(cnUrl));
                            // Raising tries past the limit makes the backup try the last one,
                            // since on its failure neither earlier branch matches.
                            tries += 1;
                            // The backup URL is set on the clone's request, and that clone is the
                            // call executed on the next loop pass.
                            cloneCall.request().setHttpUrl(httpUrl);
                            call = cloneCall;
                            tryDelay = 0;
                            nextTryDelay = 0;
                        } else {
                            if (callback != null) {
                                callback.onFailure(call, t);
                            }
                            return;
                        }
                        try {
                            // Sleeps on the pool thread; an interrupted sleep is printed and the
                            // next try starts at once.
                            Thread.sleep(nextTryDelay);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public <T> void syncEnqueue(Call<T> originCall, final Callback<T> callback) {
        // Delegates with maxTryTimes 0 and a 5000 ms delay. A non-CN URL gets exactly one try,
        // while a CN SDK URL gets three tries spaced 5 seconds apart plus one backup try.
        syncEnqueue(originCall, new RetryCallback<T>() {
            @Override
            public void onRetryFailure(Call<T> call, Throwable t, int tryCount) {

            }

            @Override
            public long onRetryDelay(int tryCount) {
                return 5000;
            }

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailure(call, t);
            }
        }, 0);
    }

    /**
     * Blocks the calling thread for every try and every delay, and calls the callback on that
     * thread.
     */
    public <T> void syncEnqueue(Call<T> originCall, final RetryCallback<T> callback, int maxTryTimes) {
        Call<T> call = originCall;
        String cnUrl = originCall.request().url().url().toString();
        int realTryTimes = 0;
        // Same rule as retryEnqueue: a CN SDK URL gets at least CN_SDK_HOST_TRY_COUNT tries on its
        // original host.
        if (AppUtils.isCNSDKUrl(cnUrl) && maxTryTimes < CN_SDK_HOST_TRY_COUNT) {
            maxTryTimes = CN_SDK_HOST_TRY_COUNT;
        }
        long nextTryDelay;
        while (true) {
            // Counted at the top of the loop, so it equals the 1-based number of the try in
            // progress.
            realTryTimes += 1;
            try {
                Response<T> response = call.execute();
                if (response != null) {
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onResponse(call, response);
                        }
                        return;
                    }
                    throw new Exception("http response error:" + response);
                } else {
                    throw new Exception("no http response");
                }
            } catch (Throwable t) {
                if (realTryTimes < maxTryTimes) {
                    if (callback != null) {
                        callback.onRetryFailure(call, t, realTryTimes);
                        nextTryDelay = callback.onRetryDelay(realTryTimes);
                    } else {
                        // Without a callback, retries run back to back with no wait.
                        nextTryDelay = 0L;
                    }
                    // A zero or negative delay skips the sleep rather than being clamped.
                    if (nextTryDelay > 0L) {
                        SystemClock.sleep(nextTryDelay);
                    }
                    // The call is cloned after a failure here, because the failed one has already
                    // been executed and cannot be run again.
                    call = call.clone();
                } else if (realTryTimes == maxTryTimes && AppUtils.isCNSDKUrl(cnUrl)) {
                    // last try on a CN SDK host: switch the fresh clone to the backup host
                    // After this step realTryTimes exceeds maxTryTimes, so the next failure goes
                    // to onFailure.
                    call = call.clone();
                    call.request().setHttpUrl(HttpUrl.parse(AppUtils.getBackUpCNSDKUrl(cnUrl)));
                } else {
                    if (callback != null) {
                        callback.onFailure(call, t);
                    }
                    return;
                }
            }
        }
    }
}
