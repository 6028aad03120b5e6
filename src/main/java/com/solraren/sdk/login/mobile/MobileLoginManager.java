/*
 * Turns the details given to setLoginInfo into a MobileAccount for one login. setLoginInfo must
 * come first: it raises the pending flag, and login clears it on entry, so each set of details
 * serves one login or silent login, and a second call without a new setLoginInfo fails with error
 * 100005. A one-click login hands off to PlainSignIn under the MOBILE_ONE_CLICK platform and
 * builds the account from the identity that comes back; other logins build it straight from the
 * stored number. The singleton sits in a nested holder class, so it is created on the first
 * getInstance.
 */
package com.solraren.sdk.login.mobile;

import android.app.Activity;

import com.valderia.core.utils.text.StringUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.login.BaseAdditionLoginManager;

import stub.signin.PlainSignIn;

/**
 * Phone login and link. The command sets the number and its proof before the login starts; a
 * one-click login takes the number and its token from the carrier's sign-in instead.
 */
public class MobileLoginManager extends BaseAdditionLoginManager<MobileAccount> {
    private static final String ONE_CLICK_PLATFORM = "MOBILE_ONE_CLICK";

    private String phoneNumber;
    private String code;
    private String pwd;
    private boolean oneClick;
    private boolean userVerify;
    private String authCode;
    private boolean forceLink;
    private boolean pending;

    private MobileLoginManager() {
    }

    public static MobileLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static MobileLoginManager instance = new MobileLoginManager();
    }

    /**
     * What the next login or link sends.
     */
    public void setLoginInfo(String phoneNumber, String code, String pwd, boolean oneClick, boolean userVerify, String authCode, boolean forceLink) {
        this.phoneNumber = phoneNumber;
        this.code = code;
        this.pwd = pwd;
        this.oneClick = oneClick;
        this.userVerify = userVerify;
        this.authCode = authCode;
        this.forceLink = forceLink;
        this.pending = true;
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<MobileAccount> listener) {
        if (!pending) {
            if (listener != null) {
                listener.onFail(SolrarenSDKError.newBuilder(100005)
                        .setClientMessage("mobileEmpty")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        // Cleared before either branch, so the details are spent even when the listener is null or
        // the one-click sign-in is cancelled.
        pending = false;
        if (oneClick) {
            PlainSignIn.signIn(ONE_CLICK_PLATFORM, activity, new PlainSignIn.Callback() {
                @Override
                public void onSignedIn(PlainSignIn.Identity identity) {
                    if (listener != null) {
                        // The identity's id becomes the phone number and its token the one-click
                        // token; code and password still come from setLoginInfo.
                        listener.onSucceed(build(identity.id, identity.token));
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            return;
        }
        if (listener == null) {
            return;
        }
        if (StringUtil.isBlank(phoneNumber)) {
            listener.onFail(SolrarenSDKError.newBuilder(100005)
                    .setClientMessage("mobileEmpty")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // No one-click token on this path, so the params hold the phone plus whichever of code and
        // password was set.
        listener.onSucceed(build(phoneNumber, null));
    }

    private MobileAccount build(String phone, String oneClickToken) {
        MobileAccount account = new MobileAccount(phone, code, pwd, oneClickToken);
        account.setUserVerify(userVerify);
        account.setAuthCode(authCode);
        account.setForceLink(forceLink);
        return account;
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        // Logout always signs out of the one-click platform and reports success, whatever kind of
        // phone login came before.
        PlainSignIn.signOut(ONE_CLICK_PLATFORM);
        if (listener != null) {
            listener.onSucceed();
        }
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<MobileAccount> listener) {
        login(activity, listener);
    }
}
