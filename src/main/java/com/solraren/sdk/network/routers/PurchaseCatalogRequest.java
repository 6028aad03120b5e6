/*
 * Retrofit POST declaration; the caller supplies every header in a map and the body as text.
 */
package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The price catalog of the game (purchase host).
 */
public interface PurchaseCatalogRequest {
    /**
     * No leading slash, so it is appended to the base URL's path.
     */
    @POST("catalog")
    Call<SDKServerResponse> getCatalog(@HeaderMap Map<String, String> headers, @Body String body);
}
