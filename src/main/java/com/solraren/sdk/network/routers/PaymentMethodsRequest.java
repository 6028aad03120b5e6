package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Creates the order of an item and lists the payment methods open to it (purchase host).
 */
public interface PaymentMethodsRequest {
    @POST("methods")
    Call<SDKServerResponse> getPaymentMethods(@HeaderMap Map<String, String> headers, @Body String body);
}
