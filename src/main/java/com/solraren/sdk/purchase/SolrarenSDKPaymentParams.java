package com.solraren.sdk.purchase;

import org.json.JSONObject;

/**
 * The server's parameters for one store payment: the payment id, the payload the store carries
 * back, the store's sku and the pay type ("0" in-app, anything else a subscription). params is
 * the raw object the store managers read "sku" and "developer_payload" from.
 */
public class SolrarenSDKPaymentParams {
    private final String paymentId;
    private final String developerPayload;
    private final String type;
    private final String sku;
    private final String store_item_id;
    private final JSONObject params;

    public SolrarenSDKPaymentParams(JSONObject json) {
        paymentId = json.optString("payment_id");
        type = json.optString("type");
        store_item_id = json.optString("store_item_id");
        JSONObject p = json.optJSONObject("params");
        params = p != null ? p : new JSONObject();
        sku = params.optString("sku");
        developerPayload = params.optString("developer_payload");
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getStore_item_id() {
        return store_item_id;
    }

    public JSONObject getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "SolrarenSDKPaymentParams{paymentId='" + paymentId + "', type='" + type + "', sku='" + sku + "'}";
    }
}
