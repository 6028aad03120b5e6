package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Validates a Huawei purchase made through the channel SDK (purchase host).
 */
public interface ValidateHuaweiPayRequest {
    @POST("validate/huawei")
    Call<SDKServerResponse> validate(@HeaderMap Map<String, String> headers, @Body String body);
}
