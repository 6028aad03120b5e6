package com.solraren.sdk.commond.task;

import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.valderia.core.func.analysis.lifecycle.HeartbeatHandler;

/**
 * The game went to the background: the online-time heartbeat stops, keeping what is left of its
 * interval for the resume.
 */
public class CmdActivityOnPause extends BaseTask<BaseTaskStartInfo, Object> {

    @Override
    public String getTaskName() {
        return "CmdActivityOnPause";
    }

    @Override
    protected void onStart(BaseTaskStartInfo startInfo, CallbackHelper callbackHelper) {
        HeartbeatHandler.getInstance().onStopHeartBeat();
        callbackHelper.onFinish(null);
    }
}
