package com.solraren.sdk.purchase.func;

import android.app.Activity;

import com.valderia.core.utils.LogUtil;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.SolrarenSDKModuleInfo;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.purchase.InnerSDKPaymentCallback;
import com.solraren.sdk.purchase.SolrarenSDKPaymentInfo;
import com.solraren.sdk.purchase.SolrarenSDKPaymentItemDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a store manager's internal result codes into the game's payment callback. The first of
 * "store purchase done" (110) and any failure ends the payment: the paying state is cleared, the
 * mask dismissed and the game told once. 110 then starts the after-payment checks (webPayFinish);
 * 104, the server's acceptance of the receipt, restarts polling at once so the new order reaches
 * the unconsumed-item listener.
 */
public class PaymentStartCallback implements BasePayManager.OnPayResultInternalListener {
    private final SDKPurchaseDelegate delegate;
    private final SolrarenSDKPaymentItemDetails itemDetails;
    private final InnerSDKPaymentCallback listener;
    private final SolrarenSDKPaymentInfo paymentInfo;
    private final Activity activity;
    private final Map<String, Object> eventParams;
    private final String payType;
    private boolean ended;

    public PaymentStartCallback(SDKPurchaseDelegate delegate, SolrarenSDKPaymentItemDetails itemDetails,
                                InnerSDKPaymentCallback listener, SolrarenSDKPaymentInfo paymentInfo,
                                Activity activity, Map<String, Object> eventParams, String payType) {
        this.delegate = delegate;
        this.itemDetails = itemDetails;
        this.listener = listener;
        this.paymentInfo = paymentInfo;
        this.activity = activity;
        this.eventParams = eventParams;
        this.payType = payType;
    }

    /**
     * @return true for the first call only
     */
    private synchronized boolean end() {
        if (ended) {
            return false;
        }
        ended = true;
        delegate.setPaying(false);
        delegate.maskedPopup.dismiss();
        return true;
    }

    @Override
    public void onSuccess(int businessCode, String paymentId) {
        LogUtil.d("purchase", "payment result success code:" + businessCode + "---payType:" + payType + "---paymentId:" + paymentId);
        if (businessCode == 110) {
            if (end()) {
                SolrarenSDKEvents.logSDKInfo("SDK_paymentProcessing", paymentEventParams(paymentId), new SolrarenSDKModuleInfo("sdk", "purchase"));
                if (listener != null) {
                    listener.paymentProcessing(paymentInfo);
                }
                delegate.webPayFinish(activity, eventParams);
            }
        } else if (businessCode == 104) {
            delegate.resetLoopIntervalTime();
        }
    }

    @Override
    public void onFail(int businessCode, SolrarenSDKError error, String paymentId) {
        LogUtil.e("purchase", "payment result fail code:" + businessCode + "---payType:" + payType + "---error:" + error);
        if (!end()) {
            return;
        }
        // Some stores report a failure without an error of their own.
        SolrarenSDKError sdkError = error != null ? error : SolrarenSDKError.newBuilder(-1)
                .setClientMessage("payment failed:" + businessCode)
                .setErrorDomain("SDKErrorDomainSDKClient")
                .build();
        SolrarenSDKEvents.logSDKError("SDK_paymentFailed", paymentEventParams(paymentId), sdkError, new SolrarenSDKModuleInfo("sdk", "purchase"));
        if (listener != null) {
            listener.paymentFailed(paymentInfo, sdkError);
        }
    }

    private Map<String, String> paymentEventParams(String paymentId) {
        Map<String, String> params = new HashMap<>();
        params.put("itemID", itemDetails.getItemID());
        params.put("cpOrderId", paymentInfo.getCpOrderID());
        params.put("paymentId", paymentId);
        params.put("payType", payType);
        return params;
    }
}
