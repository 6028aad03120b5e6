package com.solraren.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether and where the game asks a TapTap player to bind a phone: the server's data as it came,
 * with its "showPath" (blank: no prompt).
 */
public class TapTapBindPhoneInfo {
    private final JSONObject json;

    private TapTapBindPhoneInfo(JSONObject json) {
        this.json = json;
    }

    /**
     * @return null when the text is not a JSON object
     */
    public static TapTapBindPhoneInfo fromJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new TapTapBindPhoneInfo(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    public String getShowPath() {
        return json.optString("showPath");
    }

    public String toJson() {
        return json.toString();
    }
}
