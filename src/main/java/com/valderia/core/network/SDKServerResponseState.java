package com.valderia.core.network;

/**
 * The "state" of a server reply: code 0 is success.
 */
public class SDKServerResponseState {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "{code=" + code + ", msg=" + msg + "}";
    }
}
