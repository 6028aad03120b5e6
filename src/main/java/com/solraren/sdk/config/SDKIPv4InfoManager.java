/*
 * Holds the IPv4 lookup address in a volatile field. It runs CmdFetchIPv4Info through BaseTask
 * with the application context and turns the TaskResult into onSuccess or onFail on the given
 * callback.
 */
package com.solraren.sdk.config;

import com.solraren.core.info.SolrarenSDKIPv4Info;
import com.solraren.sdk.commond.task.CmdFetchIPv4Info;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.solraren.sdk.task.TaskResult;
import com.valderia.core.config.ApplicationContextHolder;

/**
 * Where the player's IPv4 info comes from (the online config's sdk_params.ipv4Url) and the fetch.
 */
public class SDKIPv4InfoManager {
    /**
     * Volatile, so a URL set on one thread is seen by a fetch started on another.
     */
    private volatile String ipv4Url;

    private SDKIPv4InfoManager() {
    }

    public static SDKIPv4InfoManager getInstance() {
        return Instance.instance;
    }

    public void setIPv4Url(String ipv4Url) {
        this.ipv4Url = ipv4Url;
    }

    public String getIPv4Url() {
        return ipv4Url;
    }

    public void launchFetchIPv4Info(final CmdFetchIPv4Info.OnFetchIPv4InfoCallback callback) {
        BaseTask.runTask(CmdFetchIPv4Info.class, new BaseTaskStartInfo(ApplicationContextHolder.get()), new BaseTask.FinishListner<SolrarenSDKIPv4Info>() {
            @Override
            public void onFinish(TaskResult<SolrarenSDKIPv4Info> taskResult) {
                // The task runs even with a null callback; its result is then dropped.
                if (callback == null) {
                    return;
                }
                // An error result goes to onFail, any other result to onSuccess with the finish
                // result.
                if (taskResult.isError()) {
                    callback.onFail(taskResult.getErrorResult());
                } else {
                    callback.onSuccess(taskResult.getFinishResult());
                }
            }
        });
    }

    private static class Instance {
        static SDKIPv4InfoManager instance = new SDKIPv4InfoManager();
    }
}
