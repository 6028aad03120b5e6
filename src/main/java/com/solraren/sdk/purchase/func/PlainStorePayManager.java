package com.solraren.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import stub.store.PlainStore;

/**
 * Payment in a store that notifies the pay server itself: the order is paid in the store, so the purchase
 * ends with 110 and reaches the game through polling.
 */
public abstract class PlainStorePayManager extends BasePayManager {
    private final String store;
    private String mPaymentId = "";

    protected PlainStorePayManager(String store) {
        this.store = store;
    }

    private static SolrarenSDKError cancelError() {
        return SolrarenSDKError.newBuilder(100001).setClientMessage("Operate Canceled")
                .setErrorDomain("SDKErrorDomainSDKClient").build();
    }

    @Override
    public void startPay(final Context context, final SolrarenPayInfo payInfo, final boolean isConsumable, final OnPayResultInternalListener listener) {
        new CmdPurchaseGetPaymentParams().getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(final SolrarenSDKPaymentParams params) {
                mPaymentId = params.getPaymentId();
                PlainStore.pay((Activity) context, store, params.getPaymentId(), params.getSku(), payInfo.getPrice(), new PlainStore.PayCallback() {
                    @Override
                    public void onPaid(String orderId, final String token) {
                        listener.onSuccess(110, mPaymentId);

                    }

                    @Override
                    public void onCancel(String message) {
                        listener.onFail(105, cancelError(), mPaymentId);
                    }
                });
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                listener.onFail(101, error, mPaymentId);
            }
        }, payInfo.getSdkOrderId(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }
}
