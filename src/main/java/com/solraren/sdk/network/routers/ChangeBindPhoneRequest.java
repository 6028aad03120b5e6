package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Moves the logged-in account's linked phone to a new number, proven by codes sent to both (account host).
 */
public interface ChangeBindPhoneRequest {
    @POST("changeBindPhone")
    Call<SDKServerResponse> changeBindPhone(@HeaderMap Map<String, String> headers, @Body String body);
}
