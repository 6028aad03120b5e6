/* Stand-in for the Myket in-app billing helper (com.solraren.sdk.purchase.my_ket.util, the IAB v3 helper as adapted by Myket): only the members the SDK calls. Purchases come from stub.store.StoreLedger (store "MYKET"); one is paid only when a test marked it so. As with the real helper, a purchase result arrives only when the host hands its onActivityResult to handleActivityResult. */
package com.solraren.sdk.purchase.my_ket.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import stub.store.StoreLedger;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    static final String STORE = "MYKET";

    private final Handler main = new Handler(Looper.getMainLooper());
    private int pendingRequestCode = -1;
    private String pendingSku;
    private String pendingPayload;
    private OnIabPurchaseFinishedListener pendingListener;

    /**
     * Ignores both arguments, unlike the real helper, which keeps the key to verify purchase
     * signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    /**
     * Always reports success on the main thread, whereas the real helper first binds to the
     * store's billing service.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Reads the ledger at once on the calling thread, where the real helper queries the billing
     * service on a background thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        for (StoreLedger.Entry entry : StoreLedger.owned(STORE, null)) {
            inventory.addPurchase(new Purchase(entry.productId, entry.token, entry.payload));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Opens the store purchase screen; its result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        pendingRequestCode = requestCode;
        pendingSku = sku;
        pendingPayload = extraData;
        pendingListener = listener;
        act.startActivityForResult(new Intent("ir.mservices.market.InAppBillingService.BUY").setPackage("ir.mservices.market")
                .putExtra("sku", sku).putExtra("developerPayload", extraData), requestCode);
    }

    /**
     * Ignores data, unlike the real helper, which reads the purchase from it and verifies its
     * signature.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != pendingRequestCode || pendingListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        pendingRequestCode = -1;
        StoreLedger.Entry entry = resultCode == Activity.RESULT_OK
                ? StoreLedger.buy(STORE, pendingSku, "inapp", null, pendingPayload) : null;
        if (entry == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(entry.productId, entry.token, entry.payload));
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean consumed = StoreLedger.consume(purchase.getToken());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, consumed ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(IABHELPER_BAD_RESPONSE, "Error consuming sku " + purchase.getSku()));
            }
        });
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
