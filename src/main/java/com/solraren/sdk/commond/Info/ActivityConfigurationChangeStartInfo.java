/*
 * Carries the activity, through the base start info, and the configuration as passed. Both are
 * fixed at construction, and the configuration is kept without a copy.
 */
package com.solraren.sdk.commond.Info;

import android.app.Activity;
import android.content.res.Configuration;

import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * The new configuration of an activity.
 */
public class ActivityConfigurationChangeStartInfo extends BaseTaskStartInfo {
    private final Configuration configuration;

    public ActivityConfigurationChangeStartInfo(Activity activity, Configuration configuration) {
        super(activity);
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
