package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Links a platform identity to the logged-in account (account host).
 */
public interface LinkAccountRequest {
    @POST("link")
    Call<SDKServerResponse> linkAccount(@HeaderMap Map<String, String> headers, @Body String body);
}
