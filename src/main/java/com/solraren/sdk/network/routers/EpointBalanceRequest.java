/*
 * Retrofit declares one POST call here; the headers come as a map and the body as a ready string.
 */
package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The player's e-point balance (purchase host).
 */
public interface EpointBalanceRequest {
    /**
     * Relative path, resolved against the Retrofit instance's base URL.
     */
    @POST("epoint/balance")
    Call<SDKServerResponse> getBalance(@HeaderMap Map<String, String> headers, @Body String body);
}
