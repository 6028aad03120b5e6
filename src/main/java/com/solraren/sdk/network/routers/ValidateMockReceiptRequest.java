package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Asks whether a mock-pay order is paid (purchase host).
 */
public interface ValidateMockReceiptRequest {
    @POST("validate/mock")
    Call<SDKServerResponse> validate(@HeaderMap Map<String, String> headers, @Body String body);
}
