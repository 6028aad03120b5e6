package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Whether and where a TapTap player is asked to bind a phone (origin host).
 */
public interface TapTapBindConfigRequest {
    @POST("taptap/bindPhoneConfig")
    Call<SDKServerResponse> request(@HeaderMap Map<String, String> headers, @Body String body);
}
