/*
 * Holds one usage tally: a user ID, a day as an integer, a minute count and a source flag. Records
 * are built either fresh from the current session or from a JSONObject. toJson writes the same
 * four keys that the JSON constructor reads, so a record round-trips through the stored report
 * string.
 */
package com.garvevio.opensdk.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRecord {

    private String appUserId;
    private int source;       // 渠道：appId为空时为1，否则为0
    private int dayTime;        // 日期 年月日
    private int waste;        // 当天计时次数（每分钟加一）

    /**
     * The source flag is read from the session at construction, so a session must already be set;
     * later changes to the appId do not alter existing records.
     */
    public ReportRecord(String appUserId, int dayTime, int waste) {
        this.appUserId = appUserId;
        if (TextUtils.isEmpty(SdkContext.getSession().getAppId())) {
            this.source = 1;
        } else {
            this.source = 0;
        }
        this.dayTime = dayTime;
        this.waste = waste;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public int getDayTime() {
        return dayTime;
    }

    public int getSource() {
        return source;
    }

    /**
     * optString and optInt return "" and 0 for missing or mistyped keys, so a malformed entry
     * becomes a record with zero waste rather than an exception.
     */
    public ReportRecord(JSONObject object) {
        this.appUserId = object.optString("appUserId");
        this.source = object.optInt("source");
        this.dayTime = object.optInt("dayTime");
        this.waste = object.optInt("waste");
    }


    public void setDayTime(int dayTime) {
        this.dayTime = dayTime;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setWaste(int waste) {
        this.waste = waste;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public int getWaste() {
        return waste;
    }

    /**
     * The keys are fixed and the values are ints or a string, so the catch is not expected to run;
     * if it does, the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("appUserId", appUserId);
            object.put("source", source);
            object.put("dayTime", dayTime);
            object.put("waste", waste);
        } catch (JSONException e) {
            SdkLogger.error(e.getMessage());
        }
        return object;
    }
}
