package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Gets the game id (cgi) of a package for the player's store currency and region (origin host).
 */
public interface PeaCGICheckRequest {
    @POST("config/cgi")
    Call<SDKServerResponse> checkCGI(@HeaderMap Map<String, String> headers, @Body String body);
}
