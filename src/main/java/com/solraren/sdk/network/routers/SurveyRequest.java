package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The survey open to the current account and the ones it completed (origin host).
 */
public interface SurveyRequest {
    @POST("survey/list")
    Call<SDKServerResponse> list(@HeaderMap Map<String, String> headers, @Body String body);
}
