package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Asks the VIHub check for the player's identity state (origin host).
 */
public interface VIHubIdentifyQueryRequest {
    @POST("vihub/identifyQuery")
    Call<SDKServerResponse> identifyQuery(@HeaderMap Map<String, String> headers, @Body String body);
}
