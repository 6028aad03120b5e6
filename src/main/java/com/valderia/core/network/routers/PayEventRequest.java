package com.valderia.core.network.routers;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/** Pay events on the attribution host: the server's record of a payment, asked for by its body (JSON). */
public interface PayEventRequest {
    @POST("pay_event/system_logs")
    Call<SDKServerResponse> getSystemLogs(@HeaderMap Map<String, String> headers, @Body String body);
}
