/*
 * Requests the price catalog from the purchase server and returns it to a CmdGetCatalogListener as
 * a list of SolrarenSDKPaymentItemDetails. It follows the same steps as CmdPaymentRecord: a body
 * from PayServerCallback, a signed header, SDKRetrofitHelper.retryEnqueue with the argument 3, and
 * parsing inside the PayServerCallback subclass.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.PurchaseCatalogRequest;
import com.solraren.sdk.purchase.SolrarenSDKPaymentItemDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the game's price catalog: data {"items":[...]}.
 */
public class CmdPurchaseGetCatalog {

    public interface CmdGetCatalogListener {
        void onSucceed(List<SolrarenSDKPaymentItemDetails> paymentItems);

        void onFail(SolrarenSDKError error);
    }

    public void getCatalog(final CmdGetCatalogListener listener) {
        final String body;
        try {
            body = PayServerCallback.body();
        } catch (Exception e) {
            // If PayServerCallback.body throws, the listener fails with the getCatalogNetworkError
            // tag and nothing is sent.
            listener.onFail(PayServerCallback.bodyError("getCatalogNetworkError", e));
            return;
        }
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getPurchaseRetrofit().create(PurchaseCatalogRequest.class)
                .getCatalog(HeaderManager.getInstance().getHeaderSign(body), body), new PayServerCallback("getCatalogNetworkError") {
            @Override
            protected void onSucceed(String data) {
                List<SolrarenSDKPaymentItemDetails> items = new ArrayList<>();
                try {
                    // Reads the items array. For example, two entries yield a two-item list, while
                    // a missing items key throws and fails the whole result.
                    JSONArray array = new JSONObject(data).getJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        items.add(new SolrarenSDKPaymentItemDetails(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    // Parse errors are routed through onError with the getCatalogParseError tag,
                    // so the listener sees them as an ordinary failure.
                    onError(PayServerCallback.bodyError("getCatalogParseError", e));
                    return;
                }
                listener.onSucceed(items);
            }

            @Override
            protected void onError(SolrarenSDKError error) {
                listener.onFail(error);
            }
        }, 3);
    }
}
