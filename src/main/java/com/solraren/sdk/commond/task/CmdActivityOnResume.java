package com.solraren.sdk.commond.task;

import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.valderia.core.func.analysis.lifecycle.HeartbeatHandler;

/**
 * The game came to the foreground: the online-time heartbeat (re)starts.
 */
public class CmdActivityOnResume extends BaseTask<BaseTaskStartInfo, Object> {

    @Override
    public String getTaskName() {
        return "CmdActivityOnResume";
    }

    @Override
    protected void onStart(BaseTaskStartInfo startInfo, CallbackHelper callbackHelper) {
        HeartbeatHandler.getInstance().onReStartHeartBeat();
        callbackHelper.onFinish(null);
    }
}
