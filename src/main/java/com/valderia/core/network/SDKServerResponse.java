package com.valderia.core.network;

import com.google.gson.JsonElement;

/**
 * A reply of the SDK's servers: {"state": {"code", "msg"}, "data": ...}. The converter also keeps
 * the reply's raw JSON text (getOriginData), for replies of other shapes.
 */
public class SDKServerResponse {
    private SDKServerResponseState state;
    private JsonElement data;
    private transient String originData;

    public SDKServerResponseState getState() {
        return state;
    }

    /** "data" as text: a string as it is, an object or array as JSON; null when absent. */
    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (data.isJsonPrimitive()) {
            return data.getAsString();
        }
        return data.toString();
    }

    public String getOriginData() {
        return originData;
    }

    public void setOriginData(String originData) {
        this.originData = originData;
    }

    @Override
    public String toString() {
        return originData != null ? originData : "{state=" + state + ", data=" + data + "}";
    }
}
