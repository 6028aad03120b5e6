package com.solraren.sdk.purchase.ld;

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
import com.solraren.sdk.commond.task.CmdValidateLDPayReceipt;

/**
 * LD payment: pays the order through the LD SDK, then asks the server to validate it with the LD
 * order id (104; 5013 is reported as 1, any other rejection as 103).
 */
public class LDSDKPayManager extends BasePayManager {
    private static final LDSDKPayManager sInstance = new LDSDKPayManager();
    private String mPaymentId = "";

    private LDSDKPayManager() {
    }

    public static LDSDKPayManager getInstance() {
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
                PlainStore.pay((Activity) context, "LD", params.getPaymentId(), params.getSku(), payInfo.getPrice(), new PlainStore.PayCallback() {
                    @Override
                    public void onPaid(String orderId, final String token) {
                        listener.onSuccess(110, mPaymentId);
                        ThreadUtil.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                ValidatePayResult result = new CmdValidateLDPayReceipt().validateLDPay(mPaymentId, token);
                                if (result.isSuccess()) {
                                    listener.onSuccess(104, mPaymentId);
                                } else {
                                    listener.onFail(result.getErrorCode() == 5013 ? 1 : 103, SolrarenSDKError.newBuilder(-1)
                                            .setErrorDomain("SolrarenErrorDomainServer")
                                            .setDomainCode(result.getErrorCode())
                                            .setDomainMessage(result.getErrorMsg())
                                            .build(), mPaymentId);
                                }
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
}
