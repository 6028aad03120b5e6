package com.solraren.sdk.event_bus;

import android.content.Context;

/**
 * What the update check gets: the context, the online config it reads the update notice from, and
 * the callback it answers.
 */
public class CheckAnnouncementInfo {
    private final Context context;
    private final String onlineParamJson;
    private final AnnouncementCheckCallback callback;

    public CheckAnnouncementInfo(Context context, String onlineParamJson, AnnouncementCheckCallback callback) {
        this.context = context;
        this.onlineParamJson = onlineParamJson;
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }

    public String getOnlineParamJson() {
        return onlineParamJson;
    }

    public AnnouncementCheckCallback getCallback() {
        return callback;
    }
}
