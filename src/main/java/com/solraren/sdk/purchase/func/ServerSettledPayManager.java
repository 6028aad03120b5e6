/*
 * Requests payment params from the pay server, keeps the returned payment id and hands it to the
 * subclass's validate, whose callback alone decides the outcome. The listener hears 110 followed
 * by 104 on success, 103 on rejection, or 101 with an empty id when the params could not be
 * fetched. No store screen is opened at any step.
 */
package com.solraren.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;

import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;

/**
 * Payment that the pay server settles by itself: once the order exists, its receipt check says whether it is
 * paid (110 and 104) or not (103).
 */
public abstract class ServerSettledPayManager extends BasePayManager {
    /**
     * Payment id of the latest startPay, read by the validate callbacks when they report; it stays
     * empty until params arrive and is overwritten by each call.
     */
    private String mPaymentId = "";

    /** Asks the pay server whether the order is paid. */
    protected abstract void validate(String paymentId, SolrarenSDKCallback<String> callback);

    @Override
    public void startPay(final Context context, final SolrarenPayInfo payInfo, final boolean isConsumable, final OnPayResultInternalListener listener) {
        new CmdPurchaseGetPaymentParams().getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(final SolrarenSDKPaymentParams params) {
                mPaymentId = params.getPaymentId();
                validate(mPaymentId, new SolrarenSDKCallback<String>() {
                    @Override
                    public void success(String result) {
                        // Both codes are sent back to back, in this order, because no separate
                        // paid step exists before the server's answer.
                        listener.onSuccess(110, mPaymentId);
                        listener.onSuccess(104, mPaymentId);
                    }

                    @Override
                    public void failure(SolrarenSDKError error) {
                        listener.onFail(103, error, mPaymentId);
                    }
                });
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                // An empty id is passed because no payment id exists before the params request
                // succeeds.
                listener.onFail(101, error, "");
            }
        }, payInfo.getSdkOrderId(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }
}
