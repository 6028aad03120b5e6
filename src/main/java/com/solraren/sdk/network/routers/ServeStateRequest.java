package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Whether the game's servers are up, with the stop notice when not (origin host).
 */
public interface ServeStateRequest {
    @POST("serveState/query")
    Call<SDKServerResponse> query(@HeaderMap Map<String, String> headers, @Body String body);
}
