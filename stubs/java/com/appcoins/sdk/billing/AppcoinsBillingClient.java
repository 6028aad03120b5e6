/* Stand-in for the Catappult AppCoins billing SDK (com.appcoins.sdk.billing): only the members the SDK calls. Purchases come from stub.store.StoreLedger (store "CATAPPULT"); one is paid only when a test marked it so. */
package com.appcoins.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener;
import com.appcoins.sdk.billing.listeners.ConsumeResponseListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.store.StoreLedger;

/**
 * Connects at once, because ready is set before the setup callback is posted, and
 * launchBillingFlow opens no payment screen: it buys through the ledger on the spot and posts the
 * outcome to the listener on the main looper.
 */
public class AppcoinsBillingClient {
    static final String STORE = "CATAPPULT";

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    public AppcoinsBillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startConnection(final AppCoinsBillingStateListener stateListener) {
        ready = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(ResponseCode.OK.getValue());
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (StoreLedger.Entry entry : StoreLedger.owned(STORE, skuType)) {
            purchases.add(toPurchase(entry));
        }
        return new PurchasesResult(purchases, ResponseCode.OK.getValue());
    }

    public void consumeAsync(final String token, final ConsumeResponseListener consumeListener) {
        final boolean consumed = StoreLedger.consume(token);
        main.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(consumed ? ResponseCode.OK.getValue() : ResponseCode.ITEM_NOT_OWNED.getValue(), token);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (StoreLedger.product(STORE, params.getSku()) == null) {
            return ResponseCode.ITEM_UNAVAILABLE.getValue();
        }
        StoreLedger.Entry entry = StoreLedger.buy(STORE, params.getSku(), params.getSkuType(), null, params.getDeveloperPayload());
        final int code = entry != null ? ResponseCode.OK.getValue() : ResponseCode.USER_CANCELED.getValue();
        final List<Purchase> purchases = entry != null ? Collections.singletonList(toPurchase(entry)) : Collections.<Purchase>emptyList();
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(code, purchases);
            }
        });
        return ResponseCode.OK.getValue();
    }

    private Purchase toPurchase(StoreLedger.Entry entry) {
        String json;
        try {
            json = new JSONObject().put("orderId", entry.orderId).put("productId", entry.productId)
                    .put("purchaseToken", entry.token).put("developerPayload", entry.payload).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Purchase(entry.orderId, context.getPackageName(), entry.productId, entry.time, entry.payload, entry.token, json);
    }
}
