package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Sends an id card number and a real name for verification (addiction host).
 */
public interface VerifyIdCardRequest {
    @POST("verifyIdCard")
    Call<SDKServerResponse> verifyIdCard(@HeaderMap Map<String, String> headers, @Body String body);
}
