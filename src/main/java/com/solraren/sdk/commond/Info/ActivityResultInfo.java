/*
 * Holds the three onActivityResult values beside the activity. The constructor takes only the
 * activity, so until their setters run, requestCode and resultCode read 0 and data reads null.
 */
package com.solraren.sdk.commond.Info;

import android.app.Activity;
import android.content.Intent;

import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * An activity result to hand on to the managers that wait for one.
 */
public class ActivityResultInfo extends BaseTaskStartInfo {
    private int requestCode;
    private int resultCode;
    /**
     * This may stay null, since an activity result can come without an Intent.
     */
    private Intent data;

    public ActivityResultInfo(Activity activity) {
        super(activity);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }
}
