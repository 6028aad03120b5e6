/*
 * Retrofit POST call taking its headers as a map and its body as a prebuilt string.
 */
package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Validates a Cafe Bazaar purchase (origin host).
 */
public interface ValidateBazzarPayReceiptRequest {
    /**
     * Relative path resolved against the Retrofit instance's base URL.
     */
    @POST("pay/validate/bazaar")
    Call<SDKServerResponse> validate(@HeaderMap Map<String, String> headers, @Body String body);
}
