/*
 * Sends a launch report to the attribution host for each start call, as JSON with a header map
 * built from that text, and passes the data string the host answers to the callback. While lazy is
 * non-zero, start parks its context and callback instead, and setLazy(0) sends the parked report.
 * A successful answer also sets the dry-run flag read through isBaiduDryRun.
 */
package com.valderia.core.func.attribute;

import android.content.Context;

import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.func.analysis.comman.AnalyzeUtil;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.Puid;

import org.json.JSONObject;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The SDK's own attribution: reports the launch to the attribution host and hands back the
 * launch (install conversion) data it answers. With lazy set, the report waits until setLazy(0).
 */
public class SEAttributeSDK {
    private static final String TAG = "SEAttributeSDK";
    private static final SEAttributeSDK INSTANCE = new SEAttributeSDK();

    interface LaunchRequest {
        @POST("attribution/launch")
        Call<SDKServerResponse> launch(@HeaderMap Map<String, String> headers, @Body String body);
    }

    /**
     * Sent in the report as 1 or 0, so it only counts if set before the report is built.
     */
    private boolean enableImei;
    private int lazy;
    private volatile boolean baiduDryRun;
    /**
     * One held call at most: a second start while lazy is set replaces the first context and
     * callback, and the replaced callback is not called.
     */
    private Context pendingContext;
    private SolrarenCoreCallback<String> pendingCallback;

    public static SEAttributeSDK getInstance() {
        return INSTANCE;
    }

    public void setEnableImei(boolean enableImei) {
        this.enableImei = enableImei;
    }

    /** A non-zero lazy holds the launch report back; setting 0 sends a held report. */
    public void setLazy(int lazy) {
        Context context;
        SolrarenCoreCallback<String> callback;
        synchronized (this) {
            this.lazy = lazy;
            if (lazy != 0 || pendingContext == null) {
                return;
            }
            // The held call is taken out and cleared inside the lock, then reported outside it, so
            // two setLazy(0) calls cannot both send it.
            context = pendingContext;
            callback = pendingCallback;
            pendingContext = null;
            pendingCallback = null;
        }
        report(context, callback);
    }

    /** The server asked for Baidu conversions to be reported by the server only. */
    public boolean isBaiduDryRun() {
        return baiduDryRun;
    }

    public void start(Context context, SolrarenCoreCallback<String> callback) {
        synchronized (this) {
            // Checked under the same lock as setLazy, so a start racing setLazy(0) is either held
            // and then released by it, or sent directly.
            if (lazy != 0) {
                pendingContext = context;
                pendingCallback = callback;
                return;
            }
        }
        report(context, callback);
    }

    private void report(Context context, final SolrarenCoreCallback<String> callback) {
        JSONObject body = new JSONObject();
        // A failed put is ignored, so the report goes out with the fields added before it.
        try {
            body.put("puid", Puid.getPuid(context));
            body.put("cgi", AnalyzeUtil.getCGI(context));
            body.put("package_name", context.getPackageName());
            body.put("enable_imei", enableImei ? 1 : 0);
            body.put("timestamp", AnalyzeUtil.getTimeStamp());
        } catch (Exception ignored) {
        }
        String text = body.toString();
        // The header map is derived from the same body string that is sent.
        Call<SDKServerResponse> call = CoreUrlManager.getAttribute().create(LaunchRequest.class)
                .launch(HeaderManager.getInstance().getHeaderSign(text), text);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryCount) {
            }

            @Override
            public long onRetryDelay(int tryCount) {
                // The delay grows with the try count: tryCount 1 gives 1000 ms, 2 gives 2000 ms.
                return 1000L * tryCount;
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                SDKServerResponse result = response.body();
                if (result != null && SDKRetrofitHelper.isSucceedState(result.getState())) {
                    String data = result.getData();
                    try {
                        // The flag becomes true only for a JSON-object data string whose dry-run
                        // key is 1. Any other successful answer, including null or non-JSON data,
                        // sets it false, and a parse error leaves it as it was.
                        baiduDryRun = data != null && data.startsWith("{")
                                && new JSONObject(data).optInt("baidu_dry_run") == 1;
                    } catch (Exception ignored) {
                    }
                    if (callback != null) {
                        callback.success(data);
                    }
                } else if (callback != null) {
                    // On a server-side failure, the code is the HTTP status when there is no
                    // parsed body or state, with an empty message; otherwise the code and message
                    // come from the state.
                    callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainServer")
                            .setDomainCode(result == null || result.getState() == null ? response.code() : result.getState().getCode())
                            .setDomainMessage(result == null || result.getState() == null ? "" : result.getState().getMsg())
                            .build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.d(TAG, "launch report failed: " + t);
                if (callback != null) {
                    // A transport failure is reported in the client domain, with the throwable's
                    // text as its message.
                    callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient")
                            .setDomainCode(100010).setDomainMessage(String.valueOf(t)).build());
                }
            }
        }, 3);
    }
}
