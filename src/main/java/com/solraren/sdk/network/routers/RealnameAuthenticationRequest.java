package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Sends a real name and an id card number for the current account (addiction host).
 */
public interface RealnameAuthenticationRequest {
    @POST("authentication")
    Call<SDKServerResponse> authentication(@HeaderMap Map<String, String> headers, @Body String body);
}
