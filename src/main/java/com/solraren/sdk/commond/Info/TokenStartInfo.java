/*
 * Carries one session token, fixed at construction, to the task that checks it, together with the
 * context held by BaseTaskStartInfo.
 */
package com.solraren.sdk.commond.Info;

import android.content.Context;

import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * A session token to check.
 */
public class TokenStartInfo extends BaseTaskStartInfo {
    private final String sessionToken;

    public TokenStartInfo(Context context, String sessionToken) {
        super(context);
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
