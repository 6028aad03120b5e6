package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The amount the real-name user has paid this month and whether a payment is allowed (purchase host).
 */
public interface PaidAmountRequest {
    @POST("paidAmount")
    Call<SDKServerResponse> fetch(@HeaderMap Map<String, String> headers, @Body String body);
}
