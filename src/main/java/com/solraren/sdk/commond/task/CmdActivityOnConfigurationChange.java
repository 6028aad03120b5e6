/*
 * On a configuration change, puts the game's target language from SolrarenSDKCore back on the
 * activity, then finishes with a null message.
 */
package com.solraren.sdk.commond.task;

import android.app.Activity;

import com.solraren.core.SolrarenSDKCore;
import com.solraren.sdk.commond.Info.ActivityConfigurationChangeStartInfo;
import com.solraren.sdk.task.BaseTask;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.text.StringUtil;

/**
 * A configuration change (rotation, system language) resets the activity's locale: the language
 * the game chose is put back.
 */
public class CmdActivityOnConfigurationChange extends BaseTask<ActivityConfigurationChangeStartInfo, Object> {

    @Override
    public String getTaskName() {
        return "CmdActivityOnConfigurationChange";
    }

    @Override
    protected void onStart(ActivityConfigurationChangeStartInfo info, CallbackHelper callbackHelper) {
        String language = SolrarenSDKCore.getInstance().getTargetLanguage();
        // Nothing is switched for a non-activity context or a blank target language, but the task
        // still finishes.
        if (info.getContext() instanceof Activity && !StringUtil.isBlank(language)) {
            AppUtils.switchLanguage((Activity) info.getContext(), language);
        }
        // The task finishes in every case, so callers never receive an error from it.
        callbackHelper.onFinish(null);
    }
}
