package com.solraren.sdk.purchase.oppo;

import android.app.Activity;
import android.content.Context;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;
import stub.store.PlainStore;

/**
 * OPPO payment: the order is paid in the OPPO store, which notifies the pay server itself, so the
 * purchase ends with 110 and reaches the game through polling.
 */
public class OppoPayManager extends BasePayManager {
    private static final OppoPayManager sInstance = new OppoPayManager();
    private String mPaymentId = "";

    private OppoPayManager() {
    }

    public static OppoPayManager getInstance() {
        return sInstance;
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
                PlainStore.pay((Activity) context, "OPPO", params.getPaymentId(), params.getSku(), payInfo.getPrice(), new PlainStore.PayCallback() {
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
