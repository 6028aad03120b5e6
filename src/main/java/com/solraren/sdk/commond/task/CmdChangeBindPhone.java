/*
 * Sends the old and new phone numbers with their SMS codes and the id card through
 * AccountServerCall. On success it rewrites the stored current account's mobile link. The task
 * finishes with the server state's message, or with the error that AccountServerCall built.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.ChangeBindPhoneInfo;
import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.login.account.CommonAccount;
import com.solraren.sdk.login.account.CommonAccountManager;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.ChangeBindPhoneRequest;
import com.solraren.sdk.task.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Moves the phone linked to the logged-in account to a new number. Both numbers are proven by the
 * SMS codes sent to them, and the id card the player entered goes along. The stored account then
 * links the new number.
 */
public class CmdChangeBindPhone extends BaseTask<ChangeBindPhoneInfo, String> {

    @Override
    public String getTaskName() {
        return "CmdChangeBindPhone";
    }

    @Override
    protected void onStart(final ChangeBindPhoneInfo startInfo, final CallbackHelper callbackHelper) {
        JSONObject json = new JSONObject();
        // A JSONException is only printed, so the request still goes out with whichever fields
        // were put before it.
        try {
            json.put("old_phone", startInfo.getOldPhone());
            json.put("old_code", startInfo.getOldCode());
            json.put("new_phone", startInfo.getNewPhone());
            json.put("new_code", startInfo.getNewCode());
            json.put("id_card", startInfo.getIdCard());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountServerCall.enqueue(SdkUrlManager.getAccountRetrofit().create(ChangeBindPhoneRequest.class)
                .changeBindPhone(HeaderManager.getInstance().getHeadersMap(), AccountServerCall.body(json)), "changeBindPhone", new AccountServerCall.Listener() {
            @Override
            public void onSucceed(SDKServerResponse response) {
                CommonAccountManager accountManager = CommonAccountManager.getInstance(startInfo.getContext());
                CommonAccount account = accountManager.getCurrentAccount();
                // With no current account, nothing is stored, yet the task still finishes
                // successfully.
                if (account != null) {
                    String mobile = BaseAdditionAccount.AccountType.ACCOUNT_TYPE_MOBILE.getName();
                    // Every mobile-type link is removed, duplicates included, so the account ends
                    // with exactly one mobile link.
                    Iterator<CommonAccount.LinkAccountInfo> it = account.linkAccountInfos.iterator();
                    while (it.hasNext()) {
                        if (mobile.equals(it.next().getType())) {
                            it.remove();
                        }
                    }
                    // The new number is passed as both the first and the third constructor
                    // argument, with empty strings for the last two.
                    account.linkAccountInfos.add(new CommonAccount.LinkAccountInfo(startInfo.getNewPhone(), mobile, startInfo.getNewPhone(), "", ""));
                    // The account is saved only after its link list has changed, so the stored
                    // account links the new number.
                    accountManager.setCurrentAccount(account, true);
                }
                callbackHelper.onFinish(response.getState().getMsg());
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                callbackHelper.onError(error);
            }
        });
    }
}
