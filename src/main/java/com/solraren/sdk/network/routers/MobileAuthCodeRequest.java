package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Sends a verification code to a phone number by SMS (account host).
 */
public interface MobileAuthCodeRequest {
    @POST("smsCode")
    Call<SDKServerResponse> fetchMobileAuthCode(@HeaderMap Map<String, String> headers, @Body String body);
}
