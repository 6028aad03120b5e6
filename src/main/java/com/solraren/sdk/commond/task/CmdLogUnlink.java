/*
 * Asks the account server to unlink a platform or delete the whole account, then applies the same
 * change to the local account store and request headers. onStart refuses first when nobody is
 * logged in. Otherwise it builds a JSON body from the type and unlink flag and sends it through
 * AccountServerCall. The success listener then branches on the flag. A server failure goes
 * straight to the callback and leaves all local state as it was.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.LogUnlinkInfo;
import com.solraren.sdk.login.account.CommonAccount;
import com.solraren.sdk.login.account.CommonAccountManager;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.LogUnlinkRequest;
import com.solraren.sdk.task.SingleTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * With unLink true the whole account is deleted (logged off) and this device forgets it; with
 * false only the platform account of the given type is unlinked. It finishes with the start info.
 */
public class CmdLogUnlink extends SingleTask<LogUnlinkInfo, LogUnlinkInfo> {

    @Override
    public String getTaskName() {
        return "CmdLogUnlink";
    }

    @Override
    protected void onStart(final LogUnlinkInfo startInfo, final CallbackHelper callbackHelper) {
        final CommonAccountManager accountManager = CommonAccountManager.getInstance(startInfo.getContext());
        // With no current account the task fails with client error 100004 and message notLogin,
        // and no request is sent.
        if (accountManager.getCurrentAccount() == null) {
            callbackHelper.onError(SolrarenSDKError.newBuilder(100004)
                    .setClientMessage("notLogin")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", startInfo.getType());
            // The flag is sent as the number 1 or 0, not as a JSON boolean.
            json.put("unlink", startInfo.isUnLink() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountServerCall.enqueue(SdkUrlManager.getAccountRetrofit().create(LogUnlinkRequest.class)
                .logUnlink(HeaderManager.getInstance().getHeadersMap(), AccountServerCall.body(json)), "logUnlink", new AccountServerCall.Listener() {
            @Override
            public void onSucceed(SDKServerResponse response) {
                if (startInfo.isUnLink()) {
                    accountManager.clear();
                    // Dropping the session token and uid headers keeps later requests from
                    // carrying the deleted account's identity.
                    HeaderManager.getInstance().removeHeader(HeaderManager.HEADER_KEY_SESSION_TOKEN);
                    HeaderManager.getInstance().removeHeader(HeaderManager.HEADER_KEY_UID);
                } else {
                    CommonAccount account = accountManager.getCurrentAccount();
                    if (account != null) {
                        // Removes every linked entry whose type equals the requested type, using
                        // the iterator so entries can be removed during the walk. For example,
                        // links of types A, B, A with type A leave only B.
                        Iterator<CommonAccount.LinkAccountInfo> it = account.linkAccountInfos.iterator();
                        while (it.hasNext()) {
                            if (it.next().getType().equals(startInfo.getType())) {
                                it.remove();
                            }
                        }
                        // The trimmed account is saved back as the current account, so the local
                        // copy matches the server after the unlink.
                        accountManager.setCurrentAccount(account, true);
                    }
                }
                callbackHelper.onFinish(startInfo);
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                callbackHelper.onError(error);
            }
        });
    }
}
