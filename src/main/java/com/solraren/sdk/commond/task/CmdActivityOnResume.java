package com.solraren.sdk.commond.task;

import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.valderia.core.utils.LogUtil;

/**
 * The game's activity resumed. The SDK's modules that care (analytics heartbeat, sharing, surveys,
 * stores) follow the activities through their own lifecycle callbacks, so this only notes it.
 */
public class CmdActivityOnResume extends BaseTask<BaseTaskStartInfo, Object> {

    @Override
    public String getTaskName() {
        return "CmdActivityOnResume";
    }

    @Override
    protected void onStart(BaseTaskStartInfo startInfo, CallbackHelper callbackHelper) {
        LogUtil.d("CmdActivityOnResume:" + startInfo.getContext());
        callbackHelper.onFinish(null);
    }
}
