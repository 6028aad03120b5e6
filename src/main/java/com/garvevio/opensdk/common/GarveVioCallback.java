package com.garvevio.opensdk.common;

/**
 * Result of an SDK call, delivered as JSON text: the server's reply on success, an error object
 * ({"code":N,"message":"..."}) on failure.
 */
public interface GarveVioCallback {

    void onSuccess(String json);

    void onError(String json);
}
