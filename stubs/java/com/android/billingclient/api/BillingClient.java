/* Stand-in for Google Play Billing Library 8 (com.android.billingclient): only the members the SDK calls. Products come from stub.store.StoreLedger (store "GOOGLE_PLAY"); a purchase is paid only when a test marked it so, otherwise the flow ends with USER_CANCELED. Callbacks arrive on the main looper. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.store.StoreLedger;

/**
 * Connects at once: startConnection sets ready before any callback runs, so isReady is true
 * immediately, whereas the real client turns ready only after the Play service binds; nothing here
 * ever calls onBillingServiceDisconnected.
 */
public class BillingClient {
    static final String STORE = "GOOGLE_PLAY";

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                // a connection ended before its setup finished reports nothing
                if (ready) {
                    stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
                }
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<>();
        for (StoreLedger.Entry entry : StoreLedger.owned(STORE, params.productType)) {
            purchases.add(toPurchase(entry));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            StoreLedger.Product product = StoreLedger.product(STORE, p.productId);
            if (product == null || !product.type.equals(p.productType)) {
                continue;
            }
            if (ProductType.INAPP.equals(product.type)) {
                list.add(new ProductDetails(product.productId, product.type,
                        new ProductDetails.OneTimePurchaseOfferDetails(product.priceMicros, product.currency), null));
            } else {
                list.add(new ProductDetails(product.productId, product.type, null,
                        Collections.singletonList(new ProductDetails.SubscriptionOfferDetails("offer-" + product.productId))));
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(list));
            }
        });
    }

    /**
     * No purchase screen is shown and only the first product in the list is bought: the ledger
     * settles the outcome synchronously, while the real flow waits for the user in a Play dialog.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.productDetailsParamsList == null || params.productDetailsParamsList.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "no product");
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        StoreLedger.Entry entry = StoreLedger.buy(STORE, details.getProductId(), details.getProductType(), null, params.obfuscatedAccountId);
        final BillingResult outcome = entry != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.USER_CANCELED, "not paid");
        final List<Purchase> purchases = entry != null ? Collections.singletonList(toPurchase(entry)) : null;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(outcome, purchases);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final boolean consumed = StoreLedger.consume(params.purchaseToken);
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(consumed ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final boolean acknowledged = StoreLedger.acknowledge(params.purchaseToken);
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(acknowledged ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"));
            }
        });
    }

    private Purchase toPurchase(StoreLedger.Entry entry) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", entry.orderId);
            json.put("packageName", context.getPackageName());
            json.put("productIds", new JSONArray().put(entry.productId));
            json.put("purchaseTime", entry.time);
            json.put("purchaseState", 0);
            json.put("purchaseToken", entry.token);
            json.put("obfuscatedAccountId", entry.payload);
            json.put("acknowledged", entry.acknowledged);
            // The signature is always empty, unlike a real purchase, which carries a signature
            // from Google Play that can be checked against the app's key.
            return new Purchase(json.toString(), "");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The pending-purchase settings are ignored here, while the real builder records them and
         * its build throws when pending one-time purchases were never enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
