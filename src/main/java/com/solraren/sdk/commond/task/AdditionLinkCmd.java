package com.solraren.sdk.commond.task;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.login.CommonLoginManager;
import com.solraren.sdk.login.account.CommonAccount;
import com.solraren.sdk.login.account.CommonAccountManager;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.solraren.sdk.task.SingleTask;

/**
 * Links one account type to the logged-in account through CommonLoginManager's bind, and finishes
 * with the account as it is stored after the link. Link commands share the login commands' tag.
 */
public abstract class AdditionLinkCmd<S extends BaseTaskStartInfo> extends SingleTask<S, CommonAccount> {

    protected abstract BaseAdditionAccount.AccountType getLinkType();

    /**
     * Hands the start info's identity details to the platform manager before the link starts.
     */
    protected void prepare(S startInfo) {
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
    protected void onStart(final S startInfo, final CallbackHelper callbackHelper) {
        prepare(startInfo);
        CommonLoginManager.getInstance().bindAdditionAccount(AdditionLoginCmd.activityOf(startInfo.getContext()), getLinkType(),
                new CommonLoginManager.BindAccountListener() {
                    @Override
                    public void onSucceed() {
                        callbackHelper.onFinish(CommonAccountManager.getInstance(startInfo.getContext()).getCurrentAccount());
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
                });
    }
}
