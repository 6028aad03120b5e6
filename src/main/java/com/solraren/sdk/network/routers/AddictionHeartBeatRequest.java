package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Reports a minor's online time and gets whether play may go on (addiction host).
 */
public interface AddictionHeartBeatRequest {
    @POST("heartbeat")
    Call<SDKServerResponse> heartBeat(@HeaderMap Map<String, String> headers, @Body String body);
}
