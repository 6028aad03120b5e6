/*
 * Carries the game's key-value configuration to the SDK init task, along with the context held by
 * BaseTaskStartInfo.
 */
package com.solraren.sdk.commond.Info;

import android.content.Context;

import com.solraren.sdk.task.BaseTaskStartInfo;

import java.util.Map;

/**
 * Starts SDK init with the game's configuration (SolrarenSDKConfiguration.toMapContent).
 */
public class SdkinitInfo extends BaseTaskStartInfo {
    private final Map<String, String> configuration;

    public SdkinitInfo(Context context, Map<String, String> configuration) {
        super(context);
        // The very map passed in is kept, so later changes the caller makes to it show through
        // getConfiguration.
        this.configuration = configuration;
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }
}
