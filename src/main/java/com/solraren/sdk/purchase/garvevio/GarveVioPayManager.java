/*
 * Singleton that first requests payment params from the pay server, stores the returned payment
 * id, then opens GarveVioOpenSDK.purchase with the sku, that id and the developer payload. The SDK
 * callback alone sets the result: completion reports 110, an error reports 1 with the SDK's
 * message, cancellation reports 105, and a params failure reports 101 with an empty id. No
 * validation request follows completion.
 */
package com.solraren.sdk.purchase.garvevio;

import android.app.Activity;
import android.content.Context;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;
import com.garvevio.opensdk.GarveVioOpenSDK;
import com.garvevio.opensdk.common.PaymentCallback;

/**
 * GarveVio store payment through GarveVioOpenSDK.purchase: the order id and payload travel as the
 * order and extra info; the store notifies the pay server, so a paid order ends with 110.
 */
public class GarveVioPayManager extends BasePayManager {
    private static final GarveVioPayManager sInstance = new GarveVioPayManager();
    /**
     * Payment id of the most recent startPay, read by the purchase callbacks and overwritten by
     * each call.
     */
    private String mPaymentId = "";

    private GarveVioPayManager() {
    }

    public static GarveVioPayManager getInstance() {
        return sInstance;
    }

    /**
     * Builds a new error on each call, with client code 100001, so no error instance is shared
     * between listeners.
     */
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
                GarveVioOpenSDK.getInstance().purchase(new PaymentCallback() {
                    @Override
                    public void onComplete(String result) {
                        listener.onSuccess(110, mPaymentId);
                    }

                    @Override
                    public void onError(String error) {
                        // The store's error text is appended to "pay failed:" so the cause
                        // survives in the client message; the error itself uses code -1 in the
                        // client domain.
                        listener.onFail(1, SolrarenSDKError.newBuilder(-1).setClientMessage("pay failed:" + error)
                                .setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                    }

                    @Override
                    public void onCancel() {
                        listener.onFail(105, cancelError(), mPaymentId);
                    }
                }, (Activity) context, params.getSku(), mPaymentId, params.getDeveloperPayload());
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                listener.onFail(101, error, "");
            }
        }, payInfo.getSdkOrderId(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }
}
