package com.solraren.core.info;

import com.IPublic;

import org.json.JSONObject;

/**
 * One invite bonus of the current account: who accepted the invite code and with which bonus
 * type, from {"accountId", "type", "time"} (time in seconds).
 */
public class SolrarenSDKInviteBonusData implements IPublic {
    private final String accountId;
    private final String type;
    private final long time;

    public SolrarenSDKInviteBonusData(JSONObject jsonObject) {
        this.accountId = jsonObject.optString("accountId");
        this.type = jsonObject.optString("type");
        this.time = jsonObject.optLong("time");
    }

    @Override
    public String toString() {
        return "SolrarenSDKInviteBonusData{accountId=" + accountId + ", type=" + type + ", time=" + time + "}";
    }
}
