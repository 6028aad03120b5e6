package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Unread customer service messages of the current account (origin host).
 */
public interface CustomerUnreadRequest {
    @POST("customer/unread")
    Call<SDKServerResponse> unread(@HeaderMap Map<String, String> headers, @Body String body);
}
