package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Marks a paid order as consumed by the game (purchase host).
 */
public interface ConsumePurchasedRequest {
    @POST("consume")
    Call<SDKServerResponse> consume(@HeaderMap Map<String, String> headers, @Body String body);
}
