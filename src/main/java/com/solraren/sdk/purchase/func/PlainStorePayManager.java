package com.solraren.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.bean.ValidatePayResult;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.valderia.core.utils.app.ThreadUtil;
import stub.store.PlainStore;

/**
 * Payment in a plain store: the order is paid in the store (110). A store that notifies the pay
 * server itself is done then, and the purchase reaches the game through polling; for the others
 * the server is asked to validate the order (validate: 104; 5013 is reported as 1, any other
 * rejection as 103).
 */
public abstract class PlainStorePayManager extends BasePayManager {
    private final String store;

    protected PlainStorePayManager(String store) {
        this.store = store;
    }

    private static SolrarenSDKError cancelError() {
        return SolrarenSDKError.newBuilder(100001).setClientMessage("Operate Canceled")
                .setErrorDomain("SDKErrorDomainSDKClient").build();
    }

    /**
     * The server's check of the paid order, run in the background; null for a store that notifies
     * the pay server itself.
     */
    protected ValidatePayResult validate(String paymentId, String token) {
        return null;
    }

    @Override
    public void startPay(final Context context, final SolrarenPayInfo payInfo, final boolean isConsumable, final OnPayResultInternalListener listener) {
        new CmdPurchaseGetPaymentParams().getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(final SolrarenSDKPaymentParams params) {
                final String paymentId = params.getPaymentId();
                PlainStore.pay((Activity) context, store, params.getPaymentId(), params.getSku(), payInfo.getPrice(), new PlainStore.PayCallback() {
                    @Override
                    public void onPaid(String orderId, final String token) {
                        listener.onSuccess(110, paymentId);
                        ThreadUtil.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                ValidatePayResult result = validate(paymentId, token);
                                if (result == null) {
                                    return;
                                }
                                if (result.isSuccess()) {
                                    listener.onSuccess(104, paymentId);
                                } else {
                                    listener.onFail(result.getErrorCode() == 5013 ? 1 : 103, SolrarenSDKError.newBuilder(-1)
                                            .setErrorDomain("SolrarenErrorDomainServer")
                                            .setDomainCode(result.getErrorCode())
                                            .setDomainMessage(result.getErrorMsg())
                                            .build(), paymentId);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel(String message) {
                        listener.onFail(105, cancelError(), paymentId);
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
