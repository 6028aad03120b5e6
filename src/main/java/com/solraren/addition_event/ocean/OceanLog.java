/*
 * Reports register, purchase and ad-show events to AppLog once it has an app id, and keeps a queue
 * of payment ids whose pay events must be confirmed by the server. A confirmation request goes to
 * the head of the queue, a purchase is reported from the reply, and the id is dropped. The
 * MarketManager listener hears of each add and removal made through checkPurchaseEvent or a check.
 * A main-thread Handler runs the checks with growing delays, and each check does its blocking
 * network call on a background thread.
 */
package com.solraren.addition_event.ocean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.solraren.addition_event.MarketManager;
import com.solraren.sdk.config.SubSDKConfigManager;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.routers.PayEventRequest;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Attribution for CN games through Ocean Engine (ByteDance AppLog): registers, purchases and ad
 * shows. A purchase is reported at once in auto mode (SDK config ocean_auto_report_pay), else only
 * once the server has confirmed its pay event; ids not yet confirmed are asked again, 2 s to 300 s
 * apart.
 */
public class OceanLog {
    /**
     * Delays in seconds between checks, indexed by checkIndex; once the index runs past the end,
     * every later check waits the last value, 300 s.
     */
    private static final long[] CHECK_EVENT_TIMES = new long[]{2, 5, 10, 20, 30, 60, 120, 180, 300};

    /**
     * FIFO of unconfirmed payment ids, guarded by its own monitor; the head is the one checked
     * next.
     */
    private final LinkedList<String> paymentIds = new LinkedList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Position in CHECK_EVENT_TIMES; it is reset to 0 when new ids arrive and grows by one with
     * each scheduled check.
     */
    private int checkIndex;
    private boolean initialized;

    /**
     * Runs on the main looper but only hands off, because checkPendingPayments makes a blocking
     * execute() network call.
     */
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    checkPendingPayments();
                }
            });
        }
    };

    private OceanLog() {
    }

    public static OceanLog getInstance() {
        return Instance.instance;
    }

    /**
     * Synchronized and idempotent; when there is no app id, initialized stays false, so a later
     * call tries again.
     */
    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        String appId = MarketManager.getOceanAppId();
        if (StringUtil.isBlank(appId)) {
            LogUtil.e("OceanLog no app id");
            return;
        }
        // The SDK distributor is passed as the AppLog channel.
        InitConfig config = new InitConfig(appId, SubSDKConfigManager.getInstance().getFinalDistributor(context));
        AppLog.init(context.getApplicationContext(), config);
        initialized = true;
    }

    public boolean isAutoReportPay() {
        return SubSDKConfigManager.getInstance().getBooleanConfig("ocean_auto_report_pay", false, ApplicationContextHolder.get());
    }

    public void onRegister(String method, boolean isSuccess) {
        Map<String, Object> params = new HashMap<>();
        params.put("method", method);
        params.put("is_success", isSuccess);
        AppLog.onEventV3("register", new JSONObject(params));
    }

    public void onPurchase(String type, String name, String id, int count, String channel, String currency, boolean isSuccess, int amount) {
        Map<String, Object> params = new HashMap<>();
        params.put("content_type", type);
        params.put("content_name", name);
        params.put("content_id", id);
        params.put("content_num", count);
        params.put("payment_channel", channel);
        params.put("currency", currency);
        params.put("is_success", isSuccess);
        params.put("currency_amount", amount);
        AppLog.onEventV3("purchase", new JSONObject(params));
    }

    public void onAdShow(String adPlatform, String unitId, String adType, HashMap extraInfo) {
        Map<String, Object> params = adParams(adPlatform, unitId, adType, extraInfo);
        AppLog.onEventV3("ad_show", new JSONObject(params));
    }

    public void onAdShowEnd(String adPlatform, String unitId, String adType, String result, HashMap otherInfo) {
        Map<String, Object> params = adParams(adPlatform, unitId, adType, otherInfo);
        params.put("ad_result", result);
        AppLog.onEventV3("ad_show_end", new JSONObject(params));
    }

    /**
     * The extra entries go in first, so the three ad keys below replace any same-named keys from
     * extra.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> adParams(String adPlatform, String unitId, String adType, HashMap extra) {
        Map<String, Object> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("ad_platform", adPlatform);
        params.put("ad_unit_id", unitId);
        params.put("ad_type", adType);
        return params;
    }

    /**
     * Waits for the server to confirm the pay event of the payment, then reports the purchase.
     */
    public void checkPurchaseEvent(String paymentId) {
        synchronized (paymentIds) {
            paymentIds.add(paymentId);
            // The listener is told inside the lock, so its view changes in the same order as the
            // queue.
            if (MarketManager.getPaymentIdOpListener() != null) {
                MarketManager.getPaymentIdOpListener().onAddPaymentId(paymentId);
            }
        }
        // Restarting sets the next check to 2 s, even if a later, longer check was already queued.
        scheduleCheck(true);
    }

    /**
     * Asks again about payments left unconfirmed by an earlier run.
     */
    public void checkReportPayEvent(List<String> paymentIdList) {
        // Unlike checkPurchaseEvent, this does not tell the payment-id listener about the added
        // ids.
        synchronized (paymentIds) {
            paymentIds.addAll(paymentIdList);
        }
        scheduleCheck(true);
    }

    /**
     * Example: restart true sets checkIndex 0, giving 2000 ms and index 1; the next call with
     * false gives 5000 ms; from the ninth call on it gives 300000 ms.
     */
    private void scheduleCheck(boolean restart) {
        long delay;
        synchronized (paymentIds) {
            if (restart) {
                checkIndex = 0;
            }
            delay = CHECK_EVENT_TIMES[Math.min(checkIndex, CHECK_EVENT_TIMES.length - 1)] * 1000L;
            checkIndex++;
        }
        // Removing first keeps at most one check queued on the handler.
        handler.removeCallbacks(check);
        handler.postDelayed(check, delay);
    }

    /**
     * Works through the queue head by head until it is empty or any step throws. An id is removed
     * after a reply without error even when the data is blank; in that case no purchase is
     * reported.
     */
    private void checkPendingPayments() {
        try {
            while (true) {
                String paymentId;
                synchronized (paymentIds) {
                    if (paymentIds.isEmpty()) {
                        break;
                    }
                    paymentId = paymentIds.getFirst();
                }
                String body = getCheckPayRequestBody(paymentId);
                SDKServerResponse response = CoreUrlManager.getAttribute().create(PayEventRequest.class)
                        .getSystemLogs(HeaderManager.getInstance().getHeaderSign(body), body).execute().body();
                String data = response == null ? null : response.getData();
                if (!StringUtil.isBlank(data)) {
                    JSONObject json = new JSONObject(data);
                    // minorAmount is turned into whole units by integer division, so 1999 gives
                    // 19; a missing minorAmount makes getInt throw, and that leaves the id queued.
                    onPurchase(json.optString("itemType"), json.optString("itemName"), json.optString("itemId"), 1,
                            json.optString("paymentMethod"), json.optString("currency"), true, json.getInt("minorAmount") / 100);
                }
                synchronized (paymentIds) {
                    paymentIds.remove(paymentId);
                    if (MarketManager.getPaymentIdOpListener() != null) {
                        MarketManager.getPaymentIdOpListener().onRemovePaymentId(paymentId);
                    }
                }
            }
        } catch (Exception e) {
            // Any error ends this round. With more than one id, the failing head moves to the
            // back, so the next round starts with another id.
            LogUtil.e("OceanLog check pay event error:" + e);
            synchronized (paymentIds) {
                if (paymentIds.size() > 1) {
                    paymentIds.addLast(paymentIds.removeFirst());
                }
            }
        }
        boolean pending;
        synchronized (paymentIds) {
            pending = !paymentIds.isEmpty();
        }
        // Re-arms without restart, so an id that keeps failing is asked about less and less often,
        // down to once every 300 s.
        if (pending) {
            scheduleCheck(false);
        }
    }

    /**
     * Builds the JSON-RPC-style body: method dryRunPayEvent, with the game, package, version,
     * distributor and payment id as params.
     */
    private String getCheckPayRequestBody(String paymentId) throws JSONException {
        Context context = ApplicationContextHolder.get();
        JSONObject params = new JSONObject();
        params.put("type", "android");
        params.put("gameId", SubSDKConfigManager.getInstance().getStringConfig("game_id", context));
        params.put("pnVersion", PackageUtil.getAppVersionCode(AppUtils.getApp()));
        params.put("paymentId", paymentId);
        params.put("pn", context.getPackageName());
        params.put("adTag", SubSDKConfigManager.getInstance().getFinalDistributor(context));
        JSONObject json = new JSONObject();
        json.put("method", "dryRunPayEvent");
        json.put("params", params);
        return json.toString();
    }

    private static class Instance {
        static OceanLog instance = new OceanLog();
    }
}
