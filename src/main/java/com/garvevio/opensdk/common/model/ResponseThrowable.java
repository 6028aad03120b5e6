/*
 * Holds an SDK error code and message as a Throwable, so failures can travel like exceptions and
 * then become the JSON text that callbacks receive.
 */
package com.garvevio.opensdk.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SDK error. toString() gives the error JSON handed to callbacks, {"code":N,"message":"..."}.
 */
public class ResponseThrowable extends Throwable {

    private final int code;

    public ResponseThrowable(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // org.json's put drops a null value, so a null message gives just {"code":N}.
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
