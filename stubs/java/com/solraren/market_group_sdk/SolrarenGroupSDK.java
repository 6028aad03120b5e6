/*
 * Stand-in for the market-group channel SDK (com.solraren.market_group_sdk): init, the channel's
 * sign-in and its payment. Sign-in completes with the user a test or the example registered, else
 * the user cancels. A payment is unpaid unless a test marked it paid; there are no unconsumed
 * purchases unless a test added one.
 */
package com.solraren.market_group_sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.solraren.market_group_sdk.bean.PayInfo;
import com.solraren.market_group_sdk.bean.SDKErrorInfo;
import com.solraren.market_group_sdk.listener.OnCommonListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SolrarenGroupSDK {
    /** Error code of a cancelled sign-in or an unpaid payment. */
    public static final int CODE_CANCEL = -1001;
    /** Error code of a call before initSDK. */
    public static final int CODE_NOT_INIT = -1002;

    private static final SolrarenGroupSDK instance = new SolrarenGroupSDK();

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private JSONObject registeredUser;
    private JSONObject paidResult;
    private final List<JSONObject> unconsumed = new CopyOnWriteArrayList<>();
    private final List<PayInfo> payRequests = new CopyOnWriteArrayList<>();

    public static SolrarenGroupSDK getInstance() {
        return instance;
    }

    // ---- test and example controls ----

    /** The next login completes with this channel user. */
    public static void registerUser(String uid, String token, String nickname) {
        try {
            instance.registeredUser = new JSONObject().put("uid", uid).put("token", token).put("nickname", nickname);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Only a test marks the next payment paid, with the purchase data the store would give. */
    public static void markNextPaymentPaid(String purchaseData, String signature, String algorithm) {
        try {
            instance.paidResult = new JSONObject().put("platform_pay_info", new JSONObject()
                    .put("purchase_data", purchaseData).put("signature", signature).put("algorithm", algorithm));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a purchase that initPay reports as not yet consumed. */
    public static void addUnconsumedPurchase(String purchaseData, String signature, String algorithm) {
        try {
            instance.unconsumed.add(new JSONObject().put("purchase_data", purchaseData)
                    .put("signature", signature).put("algorithm", algorithm));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The payments started so far. */
    public static List<PayInfo> payRequests() {
        return instance.payRequests;
    }

    public static void reset() {
        instance.initialized = false;
        instance.registeredUser = null;
        instance.paidResult = null;
        instance.unconsumed.clear();
        instance.payRequests.clear();
    }

    // ---- the channel SDK's API ----

    public void initSDK(Activity activity, OnCommonListener listener) {
        initialized = true;
        main.post(() -> listener.onSuccess("{}"));
    }

    public void login(Activity activity, OnCommonListener listener) {
        main.post(() -> {
            if (!initialized) {
                listener.onFailed(new SDKErrorInfo(CODE_NOT_INIT, "sdk not init"));
            } else if (registeredUser == null) {
                listener.onFailed(new SDKErrorInfo(CODE_CANCEL, "login cancel"));
            } else {
                listener.onSuccess(registeredUser.toString());
            }
        });
    }

    public void initPay(Activity activity, OnCommonListener listener) {
        main.post(() -> {
            if (!initialized) {
                listener.onFailed(new SDKErrorInfo(CODE_NOT_INIT, "sdk not init"));
                return;
            }
            try {
                listener.onSuccess(new JSONObject().put("purchase_data_list", new JSONArray(unconsumed.toString())).toString());
            } catch (JSONException e) {
                listener.onFailed(new SDKErrorInfo(-1, e.toString()));
            }
        });
    }

    public void startPay(Activity activity, PayInfo payInfo, OnCommonListener listener) {
        payRequests.add(payInfo);
        main.post(() -> {
            JSONObject result = paidResult;
            paidResult = null;
            if (result == null) {
                listener.onFailed(new SDKErrorInfo(CODE_CANCEL, "pay cancel"));
            } else {
                listener.onSuccess(result.toString());
            }
        });
    }
}
