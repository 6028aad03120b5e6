package com.solraren.sdk.commond.Info;

import android.app.Activity;

import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * The language the game switches to, for example "en" or "zh-TW".
 */
public class LanguageStartInfo extends BaseTaskStartInfo {
    private final String language;

    public LanguageStartInfo(Activity activity, String language) {
        super(activity);
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
