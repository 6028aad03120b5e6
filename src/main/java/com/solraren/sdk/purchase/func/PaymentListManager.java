/*
 * Builds a signed JSON order request from the game's payment info and sends it to the purchase
 * server's payment-methods route. The reply is parsed into an SDK order id and a list of
 * SolrarenSDKPaymentMethods. Any build, network, parse or empty-list failure reaches the caller's
 * PaymentListAction as getPaymentList(false, error). Otherwise getPaymentList(true, null) is
 * called, then a SHOW_PAY_METHOD_LIST_UI event hands the list, order id and action to the UI.
 * onCancel is reached only from that event's dismiss listener.
 */
package com.solraren.sdk.purchase.func;

import android.app.Activity;

import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.PayServerCallback;
import com.solraren.sdk.event_bus.ShowPayMethodListUIInfo;
import com.solraren.sdk.event_bus.SubSDKEventBusMsgType;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.PaymentMethodsRequest;
import com.solraren.sdk.purchase.SolrarenSDKPaymentInfo;
import com.solraren.sdk.purchase.SolrarenSDKPaymentItemDetails;
import com.solraren.sdk.purchase.SolrarenSDKPaymentMethods;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the order on the server, which answers with the SDK order id and the payment methods
 * open to this item, and then shows the method list. The player's choice comes back through
 * PaymentListAction.onItemClick with the order id.
 */
public class PaymentListManager {
    private static final PaymentListManager instance = new PaymentListManager();

    private PaymentListManager() {
    }

    public static PaymentListManager getInstance() {
        return instance;
    }

    public void showPaymentListUI(final Activity activity, final SolrarenSDKPaymentItemDetails details,
                                  final SolrarenSDKPaymentInfo paymentInfo, final PaymentListAction action) {
        String body;
        try {
            // Every request field comes from paymentInfo. The serialized string is both signed and
            // sent, so it must not be rebuilt between the two uses.
            JSONObject json = new JSONObject();
            json.put("itemID", paymentInfo.getItemID());
            json.put("cpOrderID", paymentInfo.getCpOrderID());
            json.put("price", paymentInfo.getPrice());
            json.put("currency", paymentInfo.getCurrency());
            json.put("characterName", paymentInfo.getCharacterName());
            json.put("characterID", paymentInfo.getCharacterID());
            json.put("serverName", paymentInfo.getServerName());
            json.put("serverID", paymentInfo.getServerID());
            json.put("region", paymentInfo.getRegion());
            // The timestamp is in whole seconds, not milliseconds.
            json.put("timestamp", System.currentTimeMillis() / 1000);
            body = json.toString();
        } catch (Exception e) {
            // If any put throws, 10033 is reported at once and no request is sent.
            action.getPaymentList(false, SolrarenSDKError.newBuilder(10033).setClientMessage("getPaymentMethodsError")
                    .setException(e).setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        // The header signature is computed over body, the exact string passed as the request body.
        Call<SDKServerResponse> call = SdkUrlManager.getPurchaseRetrofit().create(PaymentMethodsRequest.class)
                .getPaymentMethods(HeaderManager.getInstance().getHeaderSign(body), body);
        // The final 3 is handed to retryEnqueue along with the call. The anonymous
        // PayServerCallback supplies the onSucceed and onError handling.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new PayServerCallback("getPaymentMethodsError") {
            @Override
            protected void onSucceed(String data) {
                final String sdkOrderId;
                final List<SolrarenSDKPaymentMethods> methods = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(data);
                    // getString throws when sdkOrderId is missing, which turns the reply into a
                    // 10033 error. A missing methods array only leaves the list empty.
                    sdkOrderId = json.getString("sdkOrderId");
                    JSONArray array = json.optJSONArray("methods");
                    // The null check sits in the loop condition, so a missing array falls through
                    // to the empty-list check below.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        methods.add(new SolrarenSDKPaymentMethods(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    onError(SolrarenSDKError.newBuilder(10033).setClientMessage("getPaymentMethodsError")
                            .setException(e).setErrorDomain("SDKErrorDomainSDKClient").build());
                    return;
                }
                // An order with no payment method fails with 10076 instead of showing an empty
                // list.
                if (methods.isEmpty()) {
                    onError(SolrarenSDKError.newBuilder(10076).setClientMessage("no payment method")
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                    return;
                }
                LogUtil.d("purchase", "payment methods of order " + sdkOrderId + ":" + methods);
                // Success is reported on the callback's thread, before the UI event is posted on
                // the main thread.
                action.getPaymentList(true, null);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The event gives the UI the item details, the SDK order id, the parsed
                        // methods and the caller's action.
                        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST_UI,
                                new ShowPayMethodListUIInfo(activity, details, sdkOrderId, methods, action, new SDKUIDismissListener() {
                                    @Override
                                    public void onDismiss(String result) {
                                        // Only a screen that shows no list reports a dismissal; the
                                        // list screens report through the action.
                                        action.onCancel(SolrarenSDKError.newBuilder(10069).setClientMessage("payment list not shown")
                                                .setErrorDomain("SDKErrorDomainSDKClient").build());
                                    }
                                })));
                    }
                });
            }

            @Override
            protected void onError(SolrarenSDKError error) {
                action.getPaymentList(false, error);
            }
        }, 3);
    }

    /**
     * Callbacks for one showPaymentListUI call. getPaymentList reports whether the list was
     * fetched, onItemClick gives the chosen method with its order id, and onCancel reports an
     * abandoned list.
     */
    public interface PaymentListAction {
        void getPaymentList(boolean isSuccess, SolrarenSDKError sdkError);

        void onCancel(SolrarenSDKError sdkError);

        void onItemClick(String sdkOrderId, SolrarenSDKPaymentMethods paymentMethods);
    }
}
