/*
 * E-mail login and link as a lazily created singleton. setLoginInfo builds an EmailAccount,
 * attaches the verify flag and auth code, and stores it as pending. Login takes and clears that
 * account, then fails with error 100005 "emailEmpty" when nothing was set or the address is blank,
 * and otherwise returns the same object. Logout only reports success, and silent login runs login.
 */
package com.solraren.sdk.login.email;

import android.app.Activity;

import com.valderia.core.utils.text.StringUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.login.BaseAdditionLoginManager;

/**
 * E-mail login and link. The command sets the address and its proof before the login starts.
 */
public class EmailLoginManager extends BaseAdditionLoginManager<EmailAccount> {
    /**
     * The e-mail account awaiting the next login. It is consumed and cleared by each login or
     * silent login.
     */
    private EmailAccount pendingAccount;

    private EmailLoginManager() {
    }

    public static EmailLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static EmailLoginManager instance = new EmailLoginManager();
    }

    /**
     * The address the next login or link sends, with its code or password; userVerify sends it
     * to the verify endpoint instead.
     */
    public void setLoginInfo(String email, String code, String password, String bonus, boolean userVerify, String authCode) {
        EmailAccount account = new EmailAccount(email, code, password, bonus);
        // The verify flag and auth code are set on the account object itself, so they reach
        // whoever receives it in onSucceed.
        account.setUserVerify(userVerify);
        account.setAuthCode(authCode);
        pendingAccount = account;
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<EmailAccount> listener) {
        EmailAccount account = pendingAccount;
        // Cleared before the listener check, so a call with a null listener still discards the
        // pending address.
        pendingAccount = null;
        if (listener == null) {
            return;
        }
        // Only the address is required. Code and password may both be blank, and then
        // getLoginParams sends just the email.
        if (account == null || StringUtil.isBlank(account.getEmail())) {
            listener.onFail(SolrarenSDKError.newBuilder(100005)
                    .setClientMessage("emailEmpty")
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
    public void silentLogin(Activity activity, AdditionLoginListener<EmailAccount> listener) {
        login(activity, listener);
    }
}
