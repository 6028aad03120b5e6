/*
 * Retrofit declaration of the analytics event upload, where the caller picks the flow path
 * segment, headers, query parameters and the ready-made body.
 */
package com.valderia.core.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.okhttp3.RequestBody;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/** Analytics upload: POST analyzeHost/clientlog/&lt;flow&gt; with the events (JSON array, gzip or plain). */
public interface AnalysisUploadRequest {
    /**
     * Retrofit fills {flow} from the flow argument, URL-encoding it. The body goes out as given,
     * so compression and content type come from the caller's RequestBody.
     */
    @POST("clientlog/{flow}")
    Call<SDKServerResponse> uploadEvents(@Path("flow") String flow, @HeaderMap Map<String, String> headers,
                                         @QueryMap Map<String, String> params, @Body RequestBody body);
}
