package com.solraren.sdk.commond.task;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.plugin.LifeCycleBridge;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.login.CommonLoginManager;
import com.solraren.sdk.login.account.CommonAccount;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.SingleTask;

/**
 * A login with one account type: it hands the identity details to the platform manager and runs
 * CommonLoginManager's login. Every login command shares one tag, so logins run one at a time.
 */
public abstract class AdditionLoginCmd<S extends SingleLoginTypeStartInfo> extends SingleTask<S, CommonAccount> {

    protected abstract BaseAdditionAccount.AccountType getLoginType();

    /**
     * Hands the start info's identity details to the platform manager before the login starts.
     */
    protected void prepare(S startInfo) {
    }

    /**
     * Custom-service logins are not stored as the game's account.
     */
    protected boolean isCustomService() {
        return false;
    }

    @Override
    protected Class<? extends SingleTask> getSingleTag() {
        return AdditionLoginCmd.class;
    }

    @Override
    public String getTaskName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onStart(S startInfo, final CallbackHelper callbackHelper) {
        prepare(startInfo);
        CommonLoginManager.getInstance().loginAdditionAccount(activityOf(startInfo.getContext()), getLoginType(),
                startInfo.isCreateAccount(), startInfo.getActiveCode(), isCustomService(), listenerOf(callbackHelper));
    }

    /**
     * The task's activity; a plain context gives the activity in front.
     */
    static Activity activityOf(Context context) {
        return context instanceof Activity ? (Activity) context : LifeCycleBridge.mActivity;
    }

    static CommonLoginManager.LoginListener listenerOf(final BaseTask<?, CommonAccount>.CallbackHelper callbackHelper) {
        return new CommonLoginManager.LoginListener() {
            @Override
            public void onSucceed(CommonAccount currentAccount) {
                callbackHelper.onFinish(currentAccount);
            }

            @Override
            public void onCancel() {
                callbackHelper.onError(SolrarenSDKError.newBuilder(100001)
                        .setClientMessage("Operate Canceled")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                callbackHelper.onError(error);
            }
        };
    }
}
