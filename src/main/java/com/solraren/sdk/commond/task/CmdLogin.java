/*
 * Runs the automatic login as a chain of callbacks. onStart chooses between a relogin and a fresh
 * login. loginPreferred tries the preferred type and falls back to loginDevice. linkPreferred
 * tries to bind the preferred type onto a restored account. Every path ends either in onFinish or
 * in loginDevice, whose outcome is handed to AdditionLoginCmd.listenerOf.
 */
package com.solraren.sdk.commond.task;

import android.app.Activity;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.LoginInfo;
import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.login.CommonLoginManager;
import com.solraren.sdk.login.account.CommonAccount;
import com.solraren.sdk.login.account.CommonAccountManager;
import com.solraren.sdk.task.SingleTask;

/**
 * The automatic login. An account that logged in before is restored with its relogin token;
 * otherwise, or when that fails, the preferred type logs in (creating the account if needed), and
 * a device login is the last resort. The preferred type is the start info's login type; UNKNOW
 * means none. A restored account then gets the preferred type linked (the "AndLink" of
 * autoLoginAndLink); the login stands whether or not that link is made.
 */
public class CmdLogin extends SingleTask<LoginInfo, CommonAccount> {

    @Override
    protected Class<? extends SingleTask> getSingleTag() {
        // Returns AdditionLoginCmd.class rather than this class as the single-task tag.
        return AdditionLoginCmd.class;
    }

    @Override
    public String getTaskName() {
        return "CmdLogin";
    }

    @Override
    protected void onStart(final LoginInfo startInfo, final CallbackHelper callbackHelper) {
        final Activity activity = AdditionLoginCmd.activityOf(startInfo.getContext());
        final BaseAdditionAccount.AccountType preferred = BaseAdditionAccount.AccountType.parse(startInfo.getLoginType());
        CommonAccount lastAccount = CommonAccountManager.getInstance(startInfo.getContext()).getLastAccount();
        // A last account without relogin info cannot be restored, so it goes straight to the
        // preferred login.
        if (lastAccount != null && lastAccount.getReloginInfo() != null) {
            CommonLoginManager.getInstance().startReloginFlow(startInfo.getContext(), null, null, new CommonLoginManager.LoginListener() {
                @Override
                public void onSucceed(CommonAccount currentAccount) {
                    linkPreferred(activity, preferred, currentAccount, callbackHelper);
                }

                @Override
                public void onCancel() {
                    // A cancelled relogin is handled like a failed one: both fall back to logging
                    // in with the preferred type.
                    loginPreferred(activity, preferred, callbackHelper);
                }

                @Override
                public void onFail(SolrarenSDKError error) {
                    loginPreferred(activity, preferred, callbackHelper);
                }
            });
        } else {
            loginPreferred(activity, preferred, callbackHelper);
        }
    }

    private void loginPreferred(final Activity activity, BaseAdditionAccount.AccountType preferred, final CallbackHelper callbackHelper) {
        // UNKNOW and DEVICE go straight to the device login, so a preferred device login is not
        // attempted and then retried as the fallback.
        if (preferred == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_UNKNOW || preferred == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE) {
            loginDevice(activity, callbackHelper);
            return;
        }
        CommonLoginManager.getInstance().loginAdditionAccount(activity, preferred, true, null, new CommonLoginManager.LoginListener() {
            @Override
            public void onSucceed(CommonAccount currentAccount) {
                callbackHelper.onFinish(currentAccount);
            }

            @Override
            public void onCancel() {
                // Cancel and failure of the preferred login both drop to the device login. For
                // example, a player who closes a platform dialog still ends up logged in by
                // device.
                loginDevice(activity, callbackHelper);
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                loginDevice(activity, callbackHelper);
            }
        });
    }

    private void linkPreferred(final Activity activity, BaseAdditionAccount.AccountType preferred, final CommonAccount account, final CallbackHelper callbackHelper) {
        // There is nothing to link for UNKNOW or DEVICE, so the restored account is returned as it
        // is.
        if (preferred == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_UNKNOW || preferred == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE) {
            callbackHelper.onFinish(account);
            return;
        }
        CommonLoginManager.getInstance().bindAdditionAccount(activity, preferred, new CommonLoginManager.BindAccountListener() {
            @Override
            public void onSucceed() {
                // After a successful bind the result is read from CommonAccountManager's current
                // account, not from the account captured before the bind.
                callbackHelper.onFinish(CommonAccountManager.getInstance(activity).getCurrentAccount());
            }

            @Override
            public void onCancel() {
                // A cancelled or failed bind still finishes with the restored account, so a failed
                // link never undoes the login.
                callbackHelper.onFinish(account);
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                callbackHelper.onFinish(account);
            }
        });
    }

    private void loginDevice(Activity activity, CallbackHelper callbackHelper) {
        // This is the last fallback; its outcome, including any error, is reported through
        // AdditionLoginCmd.listenerOf.
        CommonLoginManager.getInstance().loginAdditionAccount(activity, BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE,
                true, null, AdditionLoginCmd.listenerOf(callbackHelper));
    }
}
