package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The consumable and subscription orders a character has paid for (purchase host).
 */
public interface PurchasedItemsRequest {
    @POST("purchased")
    Call<SDKServerResponse> getPurchasedItems(@HeaderMap Map<String, String> headers, @Body String body);
}
