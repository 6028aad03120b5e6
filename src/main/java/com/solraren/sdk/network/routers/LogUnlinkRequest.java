package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Unlinks one platform account, or deletes the whole account (account host).
 */
public interface LogUnlinkRequest {
    @POST("logUnlink")
    Call<SDKServerResponse> logUnlink(@HeaderMap Map<String, String> headers, @Body String body);
}
