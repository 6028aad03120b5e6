package com.solraren.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Invite bonuses of the current account, and accepting another player's invite code (origin host).
 */
public interface InviteBonusRequest {
    @POST("invite/bonusList")
    Call<SDKServerResponse> fetchList(@HeaderMap Map<String, String> headers, @Body String body);

    @POST("invite/accept")
    Call<SDKServerResponse> accept(@HeaderMap Map<String, String> headers, @Body String body);
}
