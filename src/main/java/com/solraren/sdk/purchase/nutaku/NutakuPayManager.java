package com.solraren.sdk.purchase.nutaku;

import android.app.Activity;
import android.content.Context;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;
import stub.store.PlainStore;
import com.valderia.core.utils.app.ThreadUtil;
import com.solraren.sdk.bean.ValidatePayResult;
import com.solraren.sdk.commond.task.CmdValidateNutakuPayReceipt;

/**
 * Nutaku payment: pays the order in the Nutaku store, then asks the server to validate it (104;
 * 5013 is reported as 1, any other rejection as 103).
 */
public class NutakuPayManager extends BasePayManager {
    private static final NutakuPayManager sInstance = new NutakuPayManager();
    private String mPaymentId = "";

    private NutakuPayManager() {
    }

    public static NutakuPayManager getInstance() {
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
                PlainStore.pay((Activity) context, "NUTAKU", params.getPaymentId(), params.getSku(), payInfo.getPrice(), new PlainStore.PayCallback() {
                    @Override
                    public void onPaid(String orderId, final String token) {
                        listener.onSuccess(110, mPaymentId);
                        ThreadUtil.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                ValidatePayResult result = new CmdValidateNutakuPayReceipt().validateNutakuPay(mPaymentId);
                                reportValidation(result, listener);
                            }
                        });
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

    private void reportValidation(ValidatePayResult result, OnPayResultInternalListener listener) {
        if (result.isSuccess()) {
            listener.onSuccess(104, mPaymentId);
            return;
        }
        listener.onFail(result.getErrorCode() == 5013 ? 1 : 103, SolrarenSDKError.newBuilder(-1)
                .setErrorDomain("SolrarenErrorDomainServer")
                .setDomainCode(result.getErrorCode())
                .setDomainMessage(result.getErrorMsg())
                .build(), mPaymentId);
    }
}
