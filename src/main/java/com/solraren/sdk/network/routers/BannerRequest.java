package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Whether a banner or an ad may show for a character or scene (origin host).
 */
public interface BannerRequest {
    @POST("ads/banner")
    Call<SDKServerResponse> getBanner(@HeaderMap Map<String, String> headers, @Body String body);
}
