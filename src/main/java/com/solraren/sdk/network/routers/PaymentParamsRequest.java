package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The parameters of one store payment of an order (purchase host).
 */
public interface PaymentParamsRequest {
    @POST("params")
    Call<SDKServerResponse> getPaymentParams(@HeaderMap Map<String, String> headers, @Body String body);
}
