/*
 * Retrofit declaration of the analytics server's clock request, with headers and query parameters
 * supplied by the caller on each call.
 */
package com.valderia.core.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

/** The analytics server's clock: analyzeHost/time, replying {"timestamp": seconds}. */
public interface AnalysisFetchServerTimeRequest {
    /**
     * A relative path, resolved against the base URL of the Retrofit instance that creates this
     * interface.
     */
    @GET("time")
    Call<SDKServerResponse> fetchServerTime(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);
}
