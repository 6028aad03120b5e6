package com.solraren.sdk.purchase.mock_pay;

import android.app.Activity;
import android.content.Context;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.sdk.commond.task.CmdValidateMockPayReceipt;

/**
 * Mock payment for test builds: no store is involved; the server decides whether the order is
 * paid (110 and 104), otherwise the receipt is rejected (103).
 */
public class MockPayManager extends BasePayManager {
    private static final MockPayManager sInstance = new MockPayManager();
    private String mPaymentId = "";

    private MockPayManager() {
    }

    public static MockPayManager getInstance() {
        return sInstance;
    }

    @Override
    public void startPay(final Context context, final SolrarenPayInfo payInfo, final boolean isConsumable, final OnPayResultInternalListener listener) {
        new CmdPurchaseGetPaymentParams().getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(final SolrarenSDKPaymentParams params) {
                mPaymentId = params.getPaymentId();
                new CmdValidateMockPayReceipt().validate(mPaymentId, new SolrarenSDKCallback<String>() {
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
