package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * What the game shows a logged-in character: top-up entry and web login (origin host).
 */
public interface LoggedConfigRequest {
    @POST("config/logged")
    Call<SDKServerResponse> getLoggedConfig(@HeaderMap Map<String, String> headers, @Body String body);
}
