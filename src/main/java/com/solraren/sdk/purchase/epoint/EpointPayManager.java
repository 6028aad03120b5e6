package com.solraren.sdk.purchase.epoint;

import android.app.Activity;
import android.content.Context;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.sdk.commond.task.CmdValidateEpointPayReceipt;

/**
 * E-point payment: the order is paid from the player's e-point balance on the server (110 and
 * 104); a refusal (e.g. too small a balance) is reported as 103.
 */
public class EpointPayManager extends BasePayManager {
    private static final EpointPayManager sInstance = new EpointPayManager();
    private String mPaymentId = "";

    private EpointPayManager() {
    }

    public static EpointPayManager getInstance() {
        return sInstance;
    }

    @Override
    public void startPay(final Context context, final SolrarenPayInfo payInfo, final boolean isConsumable, final OnPayResultInternalListener listener) {
        new CmdPurchaseGetPaymentParams().getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(final SolrarenSDKPaymentParams params) {
                mPaymentId = params.getPaymentId();
                new CmdValidateEpointPayReceipt().validate(mPaymentId, new SolrarenSDKCallback<String>() {
                    @Override
                    public void success(String result) {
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
                listener.onFail(101, error, mPaymentId);
            }
        }, payInfo.getSdkOrderId(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }
}
