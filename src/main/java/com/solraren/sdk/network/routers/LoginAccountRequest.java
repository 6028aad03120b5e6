package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Logs in with a platform identity or a relogin token, making the account on a first login when allowed (account host).
 */
public interface LoginAccountRequest {
    @POST("login")
    Call<SDKServerResponse> loginAccount(@HeaderMap Map<String, String> headers, @Body String body);
}
