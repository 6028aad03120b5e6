/*
 * Stand-in for the market-group channel SDK (com.solraren.market_group_sdk): init, the channel's
 * sign-in and its payment. Sign-in completes with the user a test or the example registered, else
 * the user cancels. Payments go through Huawei IAP's ledger (stub.store.StoreLedger, store
 * "HUAWEI"): a payment is unpaid unless a test marked the product paid, and initPay reports the
 * paid purchases not consumed yet.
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

import stub.store.StoreLedger;

public class SolrarenGroupSDK {
    /** Error code of a cancelled sign-in or an unpaid payment. */
    public static final int CODE_CANCEL = -1001;
    /** Error code of a call before initSDK. */
    public static final int CODE_NOT_INIT = -1002;

    private static final String STORE = "HUAWEI";

    private static final SolrarenGroupSDK instance = new SolrarenGroupSDK();

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private JSONObject registeredUser;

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

    public static void reset() {
        instance.initialized = false;
        instance.registeredUser = null;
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
                JSONArray list = new JSONArray();
                for (StoreLedger.Entry entry : StoreLedger.owned(STORE, null)) {
                    list.put(purchase(entry));
                }
                listener.onSuccess(new JSONObject().put("purchase_data_list", list).toString());
            } catch (JSONException e) {
                listener.onFailed(new SDKErrorInfo(-1, e.toString()));
            }
        });
    }

    public void startPay(Activity activity, PayInfo payInfo, OnCommonListener listener) {
        main.post(() -> {
            StoreLedger.Entry entry = StoreLedger.buy(STORE, payInfo.getProductId(), payInfo.getProductType() == 1 ? "0" : "2",
                    null, payInfo.getDeveloperPayLoad());
            if (entry == null) {
                listener.onFailed(new SDKErrorInfo(CODE_CANCEL, "pay cancel"));
                return;
            }
            try {
                listener.onSuccess(new JSONObject().put("platform_pay_info", purchase(entry)).toString());
            } catch (JSONException e) {
                listener.onFailed(new SDKErrorInfo(-1, e.toString()));
            }
        });
    }

    /** A paid purchase as the channel hands it on: Huawei IAP's purchase data, signature and algorithm. */
    private static JSONObject purchase(StoreLedger.Entry entry) throws JSONException {
        String data = new JSONObject().put("orderId", entry.orderId).put("productId", entry.productId)
                .put("purchaseToken", entry.token).put("purchaseState", 0).put("developerPayload", entry.payload).toString();
        return new JSONObject().put("purchase_data", data).put("signature", "").put("algorithm", "SHA256WithRSA");
    }
}
