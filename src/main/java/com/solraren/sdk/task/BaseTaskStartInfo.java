package com.solraren.sdk.task;

import android.content.Context;

/**
 * What a task is started with. The context may be null; tasks that need one check it.
 */
public class BaseTaskStartInfo {
    private Context context;

    public BaseTaskStartInfo(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
