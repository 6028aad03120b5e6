package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Checks a session token and answers the account's ext values (account host).
 */
public interface ValidateTokenRequest {
    @POST("validateToken")
    Call<SDKServerResponse> validateToken(@HeaderMap Map<String, String> headers, @Body String body);
}
