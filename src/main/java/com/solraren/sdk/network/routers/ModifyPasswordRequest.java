package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Changes the logged-in account's password, given the old one (account host).
 */
public interface ModifyPasswordRequest {
    @POST("changePassword")
    Call<SDKServerResponse> modifyPassword(@HeaderMap Map<String, String> headers, @Body String body);
}
