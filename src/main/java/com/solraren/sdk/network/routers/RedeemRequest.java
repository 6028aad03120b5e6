package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The redeem codes a role has received (origin host).
 */
public interface RedeemRequest {
    @POST("redeem/query")
    Call<SDKServerResponse> query(@HeaderMap Map<String, String> headers, @Body String body);
}
