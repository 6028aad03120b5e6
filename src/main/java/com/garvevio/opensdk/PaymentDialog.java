package com.garvevio.opensdk;

import android.net.Uri;
import android.os.Bundle;

import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.http.ApiClient;
import com.garvevio.opensdk.util.SdkContext;
import com.garvevio.opensdk.util.SdkLogger;

import java.util.Map;

/**
 * The checkout: loads the store's check-out page for the product and turns the page's result URL
 * (/payment/pay/result) into the PaymentCallback outcome. A paid order is reported with the
 * store's signed order info.
 */
public class PaymentDialog extends WebDialogFragment {

    private String productId;
    private PaymentCallback callback;
    private Map<String, Object> extraParams;

    public static PaymentDialog newInstance() {
        PaymentDialog dialog = new PaymentDialog();
        dialog.isPaymentView = true;
        return dialog;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    public void setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final String url = PaymentParams.buildCheckOutUrl(SdkContext.getUser().getUserToken(), productId, isLandscape, extraParams);
        btnRetry.setOnClickListener(v -> {
            if (reloadCurrentUrl()) {
                loadPaymentUrl(url);
            }
        });
        // The dialog is shown again for each purchase, so each showing loads its own checkout.
        currentUrl = url;
        loadPaymentUrl(url);
    }

    @Override
    public void onPaymentClose() {
        dismissPayment(true);
    }

    @Override
    public boolean shouldOverrideCustomUrl(String url, Uri uri, String path) {
        String type = PaymentParams.getPaymentCallbackType(uri);
        SdkLogger.debug("payment result type = " + type);
        final PaymentCallback cb = callback;
        if (PaymentParams.CALLBACK_TYPE_PAYMENT_SUCCESS.equals(type)) {
            dismissPayment(false);
            ApiClient.getInstance().fetchPurchase(uri.getQueryParameter("purchase_id"), new GarveVioCallback() {
                @Override
                public void onSuccess(String json) {
                    if (cb != null) cb.onComplete(json);
                }

                @Override
                public void onError(String json) {
                    if (cb != null) cb.onError(json);
                }
            });
            return true;
        }
        if (PaymentParams.CALLBACK_TYPE_PAYMENT_CANCELED.equals(type)) {
            dismissPayment(true);
            return true;
        }
        if (PaymentParams.CALLBACK_TYPE_PAYMENT_GOOGLE.equals(type)) {
            dismissPayment(false);
            if (cb != null) cb.onError(new ResponseThrowable(1009, "google payment is not available here").toString());
            return true;
        }
        return false;
    }

    /**
     * Closes the checkout; with notifyCancel the callback hears onCancel. The fragment is removed
     * by a transaction (as purchase() does), since the dialog is shown without DialogFragment's
     * own bookkeeping.
     */
    public void dismissPayment(boolean notifyCancel) {
        destroyWebView();
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (notifyCancel && callback != null) {
                callback.onCancel();
            }
        }
    }
}
