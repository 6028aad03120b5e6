/*
 * Retrofit POST declaration whose headers arrive as a map and whose body is a string.
 */
package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Validates a Myket purchase (origin host).
 */
public interface ValidateMyketPayReceiptRequest {
    /**
     * Resolved against the base URL the Retrofit instance was built with.
     */
    @POST("pay/validate/myket")
    Call<SDKServerResponse> validate(@HeaderMap Map<String, String> headers, @Body String body);
}
