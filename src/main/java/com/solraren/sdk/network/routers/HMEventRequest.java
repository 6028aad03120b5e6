package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Sends an event to the HM analytics backend (origin host).
 */
public interface HMEventRequest {
    @POST("hm/event")
    Call<SDKServerResponse> logEvent(@HeaderMap Map<String, String> headers, @Body String body);
}
