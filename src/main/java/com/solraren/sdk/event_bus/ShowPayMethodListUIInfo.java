package com.solraren.sdk.event_bus;

import android.app.Activity;

import com.solraren.sdk.purchase.SolrarenSDKPaymentItemDetails;
import com.solraren.sdk.purchase.SolrarenSDKPaymentMethods;
import com.solraren.sdk.purchase.func.PaymentListManager;
import com.valderia.core.listener.SDKUIDismissListener;

import java.util.List;

/**
 * The payment methods of an order to show the player, and where the choice goes: the action hears
 * the method chosen or the cancel; the dismiss listener hears a screen that shows no list.
 */
public class ShowPayMethodListUIInfo {
    private final Activity activity;
    private final SolrarenSDKPaymentItemDetails details;
    private final String sdkOrderId;
    private final List<SolrarenSDKPaymentMethods> listSolrarenSDKPaymentMethods;
    private final PaymentListManager.PaymentListAction action;
    private final SDKUIDismissListener dismissListener;

    public ShowPayMethodListUIInfo(Activity activity, SolrarenSDKPaymentItemDetails details, String sdkOrderId,
                                   List<SolrarenSDKPaymentMethods> listSolrarenSDKPaymentMethods,
                                   PaymentListManager.PaymentListAction action, SDKUIDismissListener dismissListener) {
        this.activity = activity;
        this.details = details;
        this.sdkOrderId = sdkOrderId;
        this.listSolrarenSDKPaymentMethods = listSolrarenSDKPaymentMethods;
        this.action = action;
        this.dismissListener = dismissListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public SolrarenSDKPaymentItemDetails getDetails() {
        return details;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public List<SolrarenSDKPaymentMethods> getListSolrarenSDKPaymentMethods() {
        return listSolrarenSDKPaymentMethods;
    }

    public PaymentListManager.PaymentListAction getAction() {
        return action;
    }

    public SDKUIDismissListener getDismissListener() {
        return dismissListener;
    }
}
