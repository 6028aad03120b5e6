package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The web login link for the current account (origin host).
 */
public interface WebLoginLinkRequest {
    @POST("web/login_link")
    Call<SDKServerResponse> getWebLoginLink(@HeaderMap Map<String, String> headers, @Body String body);
}
