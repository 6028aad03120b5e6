package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Tells the server the player leaves the game (origin host).
 */
public interface ExitGameRequest {
    @POST("game/exit")
    Call<SDKServerResponse> exitGame(@HeaderMap Map<String, String> headers, @Body String body);
}
