package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Sets a new password for an e-mail or phone account, proven by the code sent to it (account host).
 */
public interface ResetPasswordRequest {
    @POST("resetPassword")
    Call<SDKServerResponse> resetPassword(@HeaderMap Map<String, String> headers, @Body String body);
}
