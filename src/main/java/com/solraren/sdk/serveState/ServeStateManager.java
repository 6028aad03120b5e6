/*
 * Polls the server for the game servers' state on the main looper while a static switch is on, and
 * shows a bottom toast with the stop notice when the state is stop. startLoop posts the loop
 * runnable, which sends one signed request and reschedules itself every minute. Turning the switch
 * off ends the loop at its next run. The shared lastNotice keeps the same notice from being shown
 * twice in a row.
 */
package com.solraren.sdk.serveState;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.ServeStateRequest;

import org.json.JSONObject;

/**
 * Reads the game servers' state once a minute while the online param announcement_open is on.
 * When the servers are stopped, the stop notice is shown to the player, once per notice. The
 * reply's data is {"state": "normal" | "stop", "notice": "..."}.
 */
public class ServeStateManager {
    private static final long LOOP_INTERVAL_MS = 60 * 1000L;
    private static ServeStateManager instance;
    /**
     * Static switch for the whole process. It is read on every loop run, so clearing it stops
     * polling within one interval.
     */
    private static boolean openServeState;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from startLoop until the loop sees the switch off; it keeps a second startLoop from
     * posting a parallel loop.
     */
    private boolean looping;
    /**
     * Only the most recent notice shown is kept. So notice A, then B, then A again shows A twice.
     */
    private String lastNotice;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            if (!openServeState) {
                looping = false;
                return;
            }
            queryOnce();
            // Rescheduled as soon as queryOnce returns, without waiting for its reply, so the
            // minute counts from sending.
            handler.postDelayed(this, LOOP_INTERVAL_MS);
        }
    };

    private ServeStateManager(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ServeStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServeStateManager(context);
        }
        return instance;
    }

    public static void setOpenServeState(boolean open) {
        openServeState = open;
    }

    /**
     * Starts reading the state, at once; does nothing while the switch is off or a loop runs.
     */
    public synchronized void startLoop() {
        if (!openServeState || looping) {
            return;
        }
        looping = true;
        handler.post(loop);
    }

    private void queryOnce() {
        JSONObject object = new JSONObject();
        try {
            object.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(object);
        } catch (Exception e) {
            // A signing failure is only logged; the request is still sent with whatever the object
            // holds.
            LogUtil.e("serve state body error:" + e);
        }
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(ServeStateRequest.class)
                .query(HeaderManager.getInstance().getHeadersMap(), object.toString());
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.e("serve state failed:" + t);
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                SDKServerResponse res = response.body();
                // A missing body, a failed state or blank data is logged and skipped; the loop
                // keeps running either way.
                if (res == null || !SDKRetrofitHelper.isSucceedState(res.getState()) || StringUtil.isBlank(res.getData())) {
                    LogUtil.e("serve state failed:" + response);
                    return;
                }
                try {
                    JSONObject data = new JSONObject(res.getData());
                    final String notice = data.optString("notice");
                    // Shows nothing unless the state is exactly stop, the notice is not blank and
                    // it differs from the last one shown.
                    if (!"stop".equals(data.optString("state")) || StringUtil.isBlank(notice) || notice.equals(lastNotice)) {
                        return;
                    }
                    lastNotice = notice;
                    // The toast is posted to the main looper because this callback may run on
                    // another thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.bottom(notice, context);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e("serve state data error:" + e);
                }
            }

            @Override
            public long onRetryDelay(int tryCount) {
                return 5000L;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryCount) {

            }
        }, 1);
    }
}
