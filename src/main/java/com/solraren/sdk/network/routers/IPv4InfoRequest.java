package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

/**
 * The player's public IPv4 address and where it is; the url is the online config's ipv4Url, or
 * "ipv4" on the origin host.
 */
public interface IPv4InfoRequest {
    @GET
    Call<SDKServerResponse> fetch(@Url String url, @HeaderMap Map<String, String> headers);
}
