/*
 * Two Retrofit endpoints, cloud/get and cloud/save, each posting caller-given headers and a raw
 * string body and answering with an SDKServerResponse; both paths resolve against the creating
 * Retrofit's base URL.
 */
package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Cloud saves of the current account (origin host).
 */
public interface CloudFileRequest {
    @POST("cloud/get")
    Call<SDKServerResponse> get(@HeaderMap Map<String, String> headers, @Body String body);

    @POST("cloud/save")
    Call<SDKServerResponse> save(@HeaderMap Map<String, String> headers, @Body String body);
}
