package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Asks the real-name state of the current account (addiction host).
 */
public interface RealnameQueryRequest {
    @POST("query")
    Call<SDKServerResponse> query(@HeaderMap Map<String, String> headers, @Body String body);
}
