/*
 * One Retrofit POST call; each map entry becomes a request header and the string is the body.
 */
package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The online config of the game (origin host).
 */
public interface OnlineConfigRequest {
    /**
     * Resolved against the base URL of its Retrofit instance.
     */
    @POST("config/online")
    Call<SDKServerResponse> getOnlineConfig(@HeaderMap Map<String, String> headers, @Body String body);
}
