package com.solraren.sdk.social.share;

import org.json.JSONObject;

/**
 * One Weibo or XHS share entrance of the backend config: {"entrance", "title", "text",
 * "sectionName"}. The Weibo super topic is set from the config's top level.
 */
public class AppShareBean {
    private final String title;
    private final String text;
    private final String sectionName;
    private String superTopic;

    public AppShareBean(JSONObject jsonObject) {
        this.title = jsonObject.optString("title");
        this.text = jsonObject.optString("text");
        this.sectionName = jsonObject.optString("sectionName");
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSuperTopic() {
        return superTopic;
    }

    public void setSuperTopic(String superTopic) {
        this.superTopic = superTopic;
    }
}
