/*
 * Retrofit endpoint that posts a character upload with caller-given headers and a raw string body,
 * answering with an SDKServerResponse.
 */
package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Uploads the character of the current account (origin host).
 */
public interface CharacterUploadRequest {
    @POST("role/character")
    Call<SDKServerResponse> uploadCharacter(@HeaderMap Map<String, String> headers, @Body String body);
}
