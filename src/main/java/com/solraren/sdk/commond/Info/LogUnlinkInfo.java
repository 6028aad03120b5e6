package com.solraren.sdk.commond.Info;

import android.content.Context;

import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * Unlinks an account type (unLink true) or deletes the account, and is also what the task finishes
 * with.
 */
public class LogUnlinkInfo extends BaseTaskStartInfo {
    private final boolean unLink;
    private final String type;

    public LogUnlinkInfo(Context context, boolean unLink, String type) {
        super(context);
        this.unLink = unLink;
        this.type = type;
    }

    public boolean isUnLink() {
        return unLink;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "LogUnlinkInfo{" +
                "unLink=" + unLink +
                ", type='" + type + '\'' +
                '}';
    }
}
