package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Sends the player's identity to the VIHub check (origin host).
 */
public interface VIHubIdentifyRequest {
    @POST("vihub/identify")
    Call<SDKServerResponse> identify(@HeaderMap Map<String, String> headers, @Body String body);
}
