package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Paid orders not yet reported to the client, for the purchase events (purchase host).
 */
public interface PaymentRecordRequest {
    @POST("record")
    Call<SDKServerResponse> getList(@HeaderMap Map<String, String> headers, @Body String body);
}
