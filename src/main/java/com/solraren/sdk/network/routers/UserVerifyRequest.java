package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Checks an identity without logging in and answers an auth code for a later login (account host).
 */
public interface UserVerifyRequest {
    @POST("userVerify")
    Call<SDKServerResponse> userVerify(@HeaderMap Map<String, String> headers, @Body String body);
}
