package com.solraren.sdk.tencent_survey;

import com.IPublic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The survey open to the current account and the surveys it has completed, from
 * {"surveyId", "url", "completed": [{"surveyId", "time"}]} (time in seconds).
 */
public class SurveyInfo implements IPublic {

    public static class CompleteInfo implements IPublic {
        private final String surveyId;
        private final long time;

        CompleteInfo(JSONObject jsonObject) {
            this.surveyId = jsonObject.optString("surveyId");
            this.time = jsonObject.optLong("time");
        }

        @Override
        public String toString() {
            return "CompleteInfo{surveyId=" + surveyId + ", time=" + time + "}";
        }
    }

    private final String surveyId;
    private final String url;
    private final List<CompleteInfo> completedList = new ArrayList<>();

    SurveyInfo(JSONObject jsonObject) {
        this.surveyId = jsonObject.optString("surveyId");
        this.url = jsonObject.optString("url");
        JSONArray array = jsonObject.optJSONArray("completed");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    completedList.add(new CompleteInfo(item));
                }
            }
        }
    }

    /**
     * The page of the open survey; blank when there is none.
     */
    String getUrl() {
        return url;
    }

    public List<CompleteInfo> getCompletedList() {
        return completedList;
    }

    @Override
    public String toString() {
        return "SurveyInfo{surveyId=" + surveyId + ", completed=" + completedList + "}";
    }
}
