package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Reports the role the player has loaded (origin host).
 */
public interface RoleReportRequest {
    @POST("role/report")
    Call<SDKServerResponse> reportRole(@HeaderMap Map<String, String> headers, @Body String body);
}
