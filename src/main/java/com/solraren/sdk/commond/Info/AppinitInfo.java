package com.solraren.sdk.commond.Info;

import android.content.Context;

import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * Starts app init; the tag names the caller in the log.
 */
public class AppinitInfo extends BaseTaskStartInfo {
    private final String tag;

    public AppinitInfo(Context context, String tag) {
        super(context);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
