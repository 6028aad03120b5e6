package com.valderia.core.utils.text;

import org.json.JSONObject;

import java.util.Map;

public class JsonUtil {

    /** A JSONObject with the map's entries (nested maps and collections are wrapped too); empty for null. */
    public static JSONObject mapToJson(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            try {
                json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            } catch (Exception ignored) {
            }
        }
        return json;
    }
}
