package com.solraren.sdk.commond.Info;

import org.json.JSONObject;

/**
 * A real-name server reply as it came: {"state":{"code","msg"},"data":"..."}.
 */
public class RealNameInfoFinishMessage {
    private final JSONObject jsonMsg;

    public RealNameInfoFinishMessage(JSONObject jsonMsg) {
        this.jsonMsg = jsonMsg;
    }

    public JSONObject getJsonMsg() {
        return jsonMsg;
    }
}
