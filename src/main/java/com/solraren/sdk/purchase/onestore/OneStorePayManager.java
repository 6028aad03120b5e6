/*
 * Singleton built on the PlainStore entry points with store "ONE_STORE" and market code "MKT_ONE".
 * Paying first fetches payment params, then pays in the store; a paid order reports 110 at once,
 * and the server receipt check then reports 104 or 103. paymentInit and restoreSubscription both
 * walk PlainStore.owned, passing each entry's first element where startPay passes the sku and its
 * second where startPay passes the token. The last argument of the receipt check is false for
 * init, true for restore and !isConsumable for a new payment.
 */
package com.solraren.sdk.purchase.onestore;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.commond.task.CmdValidateOneStorePayReceipt;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;

import java.util.List;

import stub.store.PlainStore;

/**
 * ONE store payment: pays the order in ONE store and has the server validate the purchase (104,
 * otherwise 103). Init validates the purchases left unvalidated; restoring subscriptions validates
 * every owned purchase as a subscription and succeeds (104) once all are accepted.
 */
public class OneStorePayManager extends BasePayManager {
    private static final String STORE = "ONE_STORE";
    private static final String MARKET_CODE = "MKT_ONE";
    private static final OneStorePayManager sInstance = new OneStorePayManager();

    private OneStorePayManager() {
    }

    public static OneStorePayManager getInstance() {
        return sInstance;
    }

    /**
     * Copies domain, code and message of a core-layer error into an SDK error with code -1, so
     * listeners see only SolrarenSDKError.
     */
    private static SolrarenSDKError toSDKError(SolrarenCoreError error) {
        return SolrarenSDKError.newBuilder(-1)
                .setErrorDomain(error.getErrorDomain())
                .setDomainCode(error.getDomainCode())
                .setDomainMessage(error.getDomainMessage())
                .build();
    }

    @Override
    public void paymentInit(final Context context, final OnPayResultInternalListener listener) {
        // Each owned purchase is checked on its own, so the listener may hear 104 or 103 once per
        // purchase, always with an empty payment id; with nothing owned it hears nothing.
        for (String[] purchase : PlainStore.owned(STORE)) {
            new CmdValidateOneStorePayReceipt().validateOnestoreReceipt(context.getPackageName(), purchase[0], purchase[1], MARKET_CODE, new SolrarenCoreCallback<String>() {
                @Override
                public void success(String result) {
                    listener.onSuccess(104, "");
                }

                @Override
                public void failure(SolrarenCoreError error) {
                    listener.onFail(103, toSDKError(error), "");
                }
            }, false);
        }
    }

    @Override
    public void restoreSubscription(Context context, final OnPayResultInternalListener listener) {
        // An empty list reports success at once, since no callback would ever arrive to do it.
        final List<String[]> owned = PlainStore.owned(STORE);
        if (owned.isEmpty()) {
            listener.onSuccess(104, "");
            return;
        }
        // Single-element arrays let the anonymous callbacks change the counter and the flag, and
        // left also serves as the lock for both. Example with three purchases answering success,
        // failure, success: left reaches 0 with failed already true, so the listener hears only
        // the one 103.
        final int[] left = {owned.size()};
        final boolean[] failed = {false};
        for (String[] purchase : owned) {
            new CmdValidateOneStorePayReceipt().validateOnestoreReceipt(context.getPackageName(), purchase[0], purchase[1], MARKET_CODE, new SolrarenCoreCallback<String>() {
                @Override
                public void success(String result) {
                    synchronized (left) {
                        if (--left[0] == 0 && !failed[0]) {
                            listener.onSuccess(104, "");
                        }
                    }
                }

                @Override
                public void failure(SolrarenCoreError error) {
                    synchronized (left) {
                        // The counter still drops on failure, but once failed is set no later
                        // callback can report success.
                        left[0]--;
                        if (!failed[0]) {
                            failed[0] = true;
                            // Only the first failure is reported; later ones are dropped.
                            listener.onFail(103, toSDKError(error), "");
                        }
                    }
                }
            }, true);
        }
    }

    @Override
    public void startPay(final Context context, final SolrarenPayInfo payInfo, final boolean isConsumable, final OnPayResultInternalListener listener) {
        new CmdPurchaseGetPaymentParams().getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(final SolrarenSDKPaymentParams params) {
                final String paymentId = params.getPaymentId();
                PlainStore.pay((Activity) context, STORE, paymentId, params.getSku(), payInfo.getPrice(), new PlainStore.PayCallback() {
                    @Override
                    public void onPaid(String orderId, String token) {
                        listener.onSuccess(110, paymentId);
                        // The receipt check uses the sku from the params and the store's token,
                        // not the store's order id.
                        new CmdValidateOneStorePayReceipt().validateOnestoreReceipt(context.getPackageName(), params.getSku(), token, MARKET_CODE, new SolrarenCoreCallback<String>() {
                            @Override
                            public void success(String result) {
                                listener.onSuccess(104, paymentId);
                            }

                            @Override
                            public void failure(SolrarenCoreError error) {
                                listener.onFail(103, toSDKError(error), paymentId);
                            }
                        }, !isConsumable);
                    }

                    @Override
                    public void onCancel(String message) {
                        listener.onFail(105, SolrarenSDKError.newBuilder(100001).setClientMessage("Operate Canceled")
                                .setErrorDomain("SDKErrorDomainSDKClient").build(), paymentId);
                    }
                });
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                listener.onFail(101, error, "");
            }
        }, payInfo.getSdkOrderId(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }
}
