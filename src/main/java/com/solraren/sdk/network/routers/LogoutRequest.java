package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Ends the session of the logged-in account (account host).
 */
public interface LogoutRequest {
    @POST("logout")
    Call<SDKServerResponse> logout(@HeaderMap Map<String, String> headers, @Body String body);
}
