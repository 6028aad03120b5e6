/*
 * Holds one invite or share campaign. The caller supplies the type, and the constructor reads the
 * name and the start and end times from the JSON once.
 */
package com.solraren.core.info;

import com.IPublic;

import org.json.JSONObject;

/**
 * An invite or share campaign from the share config: {"activityName", "startTime", "endTime"},
 * the times in seconds.
 */
public class SolrarenSDKInviteShareActivityBean implements IPublic {

    public enum ActivityType {
        invite,
        share
    }

    /**
     * There is no getter for the type; it appears only in toString.
     */
    private final ActivityType activityType;
    private final String activityName;
    private final long startTimestamp;
    private final long endTimestamp;

    public SolrarenSDKInviteShareActivityBean(ActivityType activityType, JSONObject jsonObject) {
        this.activityType = activityType;
        this.activityName = jsonObject.optString("activityName");
        // optLong gives 0 when startTime or endTime is missing or not numeric, and optString gives
        // an empty string for a missing name. A null jsonObject throws NullPointerException.
        this.startTimestamp = jsonObject.optLong("startTime");
        this.endTimestamp = jsonObject.optLong("endTime");
    }

    public String getActivityName() {
        return activityName;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    @Override
    public String toString() {
        return "SolrarenSDKInviteShareActivityBean{activityType=" + activityType + ", activityName=" + activityName
                + ", startTimestamp=" + startTimestamp + ", endTimestamp=" + endTimestamp + "}";
    }
}
