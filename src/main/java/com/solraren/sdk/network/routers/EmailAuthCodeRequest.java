package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Sends a verification code to an e-mail address (account host).
 */
public interface EmailAuthCodeRequest {
    @POST("emailCode")
    Call<SDKServerResponse> fetchEmailAuthCode(@HeaderMap Map<String, String> headers, @Body String body);
}
