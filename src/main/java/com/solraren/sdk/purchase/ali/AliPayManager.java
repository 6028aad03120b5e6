/*
 * Runs an Alipay purchase in three steps. It fetches payment params from the server, pays through
 * PlainStore.pay, then checks the returned token with CmdValidateAliPayReceipt. The payment id is
 * saved as a pending ALI_PAY order before paying and removed only when the check succeeds. The
 * listener hears 101 if the params request fails, 105 on cancel, and 110 on payment, followed by
 * 104 or 103.
 */
package com.solraren.sdk.purchase.ali;

import android.app.Activity;
import android.content.Context;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;
import stub.store.PlainStore;
import com.solraren.sdk.commond.task.CmdValidateAliPayReceipt;
import com.solraren.sdk.service.PayManager;

/**
 * Alipay: pays the order in Alipay and asks the server whether it is paid (104, otherwise 103).
 * The order is kept as pending until then, so PayManager.validateAliPay retries it after the next
 * login.
 */
public class AliPayManager extends BasePayManager {
    private static final AliPayManager sInstance = new AliPayManager();

    private AliPayManager() {
    }

    public static AliPayManager getInstance() {
        return sInstance;
    }

    /**
     * Built fresh on each cancel, so every listener gets its own error object.
     */
    private static SolrarenSDKError cancelError() {
        return SolrarenSDKError.newBuilder(100001).setClientMessage("Operate Canceled")
                .setErrorDomain("SDKErrorDomainSDKClient").build();
    }

    @Override
    public void startPay(final Context context, final SolrarenPayInfo payInfo, final boolean isConsumable, final OnPayResultInternalListener listener) {
        // context is cast to Activity, so a non-Activity context throws ClassCastException here.
        new CmdPurchaseGetPaymentParams().getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(final SolrarenSDKPaymentParams params) {
                final String paymentId = params.getPaymentId();
                // Saved before PlainStore.pay, so the order stays recorded even if the payment
                // never returns.
                PayManager.getInStance().savePendingOrder("ALI_PAY", paymentId);
                PlainStore.pay((Activity) context, "ALIPAY", params.getPaymentId(), params.getSku(), payInfo.getPrice(), new PlainStore.PayCallback() {
                    @Override
                    public void onPaid(String orderId, final String token) {
                        // 110 is reported as soon as the store says it is paid, before the server
                        // check. A 104 or 103 follows later.
                        listener.onSuccess(110, paymentId);
                        new CmdValidateAliPayReceipt().validateAliPayReceipt(new CmdValidateAliPayReceipt.ValidateAliPayReceiptListener() {
                            @Override
                            public void onSuccess() {
                                PayManager.getInStance().removePendingOrder("ALI_PAY", paymentId);
                                listener.onSuccess(104, paymentId);
                            }

                            @Override
                            public void onFail(SolrarenSDKError error) {
                                // On failure the pending order is left saved.
                                listener.onFail(103, error, paymentId);
                            }
                        }, token, paymentId, "ALI_PAY");
                    }

                    @Override
                    public void onCancel(String message) {
                        // Cancelling does not remove the pending order either.
                        listener.onFail(105, cancelError(), paymentId);
                    }
                });
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                // No payment id exists yet at this point, so an empty string is reported.
                listener.onFail(101, error, "");
            }
        }, payInfo.getSdkOrderId(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }
}
