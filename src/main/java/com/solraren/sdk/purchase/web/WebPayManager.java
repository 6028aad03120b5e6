/*
 * Fetches payment params, takes "pay_url" from their params object and, when it is not blank,
 * calls onOpenPage and then opens the URL either in WebViewActivity or through an ACTION_VIEW
 * intent. 110 is reported only after the page was launched; a blank URL reports 101 and a launch
 * failure reports 1, both carrying the payment id. The protected constructor and the empty
 * onOpenPage allow subclasses to hook in before the page opens.
 */
package com.solraren.sdk.purchase.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valderia.core.utils.text.StringUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;

/**
 * Web payment: the server's params carry the cashier page ("pay_url"), opened in the in-app
 * WebViewActivity (webViewMode "1") or in the browser. Handing the order to the page ends the
 * start (110); the paid order reaches the game through polling.
 */
public class WebPayManager extends BasePayManager {
    private static final WebPayManager sInstance = new WebPayManager();
    /**
     * Payment id of the latest startPay, overwritten by each call.
     */
    private String mPaymentId = "";

    protected WebPayManager() {
    }

    public static WebPayManager getInstance() {
        return sInstance;
    }

    /** Called with the order about to be handed to its cashier page. */
    protected void onOpenPage(SolrarenPayInfo payInfo, String paymentId) {
    }

    @Override
    public void startPay(final Context context, final SolrarenPayInfo payInfo, boolean isConsumable, final OnPayResultInternalListener listener) {
        new CmdPurchaseGetPaymentParams().getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(SolrarenSDKPaymentParams params) {
                mPaymentId = params.getPaymentId();
                // optString returns an empty string when the key is missing, which the blank check
                // below catches.
                String payUrl = params.getParams().optString("pay_url");
                if (StringUtil.isBlank(payUrl)) {
                    // Unlike the params failure below, this 101 carries the payment id, because
                    // the params already supplied one.
                    listener.onFail(101, SolrarenSDKError.newBuilder(-1).setClientMessage("no pay url")
                            .setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                    return;
                }
                onOpenPage(payInfo, mPaymentId);
                // Any value other than "1", null included, falls back to the browser.
                if ("1".equals(payInfo.getWebViewMode())) {
                    WebViewActivity.startActivity(context, payUrl);
                } else {
                    try {
                        // Starting the browser throws when no app handles the URL; the catch turns
                        // any exception into a code-1 failure and returns before 110 is reported.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
                    } catch (Exception e) {
                        listener.onFail(1, SolrarenSDKError.newBuilder(-1).setClientMessage("no browser").setException(e)
                                .setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                        return;
                    }
                }
                listener.onSuccess(110, mPaymentId);
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                listener.onFail(101, error, "");
            }
        }, payInfo.getSdkOrderId(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }
}
