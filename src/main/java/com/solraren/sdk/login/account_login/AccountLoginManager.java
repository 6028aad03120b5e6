/*
 * Account-and-password login as a lazily created singleton addition manager. A caller first stores
 * credentials with setLoginInfo, and login then consumes them once. When none were set or the name
 * is blank, login fails with error 100005 "accountEmpty"; otherwise it hands the same account
 * straight back, with no network step. Logout only reports success, and silent login takes the
 * same path as login.
 */
package com.solraren.sdk.login.account_login;

import android.app.Activity;

import com.valderia.core.utils.text.StringUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.login.BaseAdditionLoginManager;

/**
 * Account and password login. The command sets the account to use before the login starts.
 */
public class AccountLoginManager extends BaseAdditionLoginManager<AccountLoginAccount> {
    /**
     * Credentials set by setLoginInfo and not yet consumed. Each login clears this field, so a
     * second login without a new setLoginInfo fails as empty.
     */
    private AccountLoginAccount pendingAccount;

    private AccountLoginManager() {
    }

    public static AccountLoginManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class Instance {
        static AccountLoginManager instance = new AccountLoginManager();
    }

    /**
     * The account the next login or link sends.
     */
    public void setLoginInfo(String account, String password, boolean customAccount, String email) {
        // Replaces any earlier pending account that no login has consumed.
        pendingAccount = new AccountLoginAccount(account, password, customAccount, email);
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<AccountLoginAccount> listener) {
        AccountLoginAccount account = pendingAccount;
        // Cleared before the listener check, so even a call with a null listener throws away the
        // pending credentials.
        pendingAccount = null;
        if (listener == null) {
            return;
        }
        // Only the account name is checked. A blank password or email still succeeds here.
        if (account == null || StringUtil.isBlank(account.getAccountId())) {
            listener.onFail(SolrarenSDKError.newBuilder(100005)
                    .setClientMessage("accountEmpty")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        listener.onSucceed(account);
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        if (listener != null) {
            listener.onSucceed();
        }
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<AccountLoginAccount> listener) {
        // Shares login's consumption of the pending account, so a silent login also uses up
        // credentials set for a later explicit login.
        login(activity, listener);
    }
}
