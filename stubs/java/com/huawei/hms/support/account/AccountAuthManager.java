/*
 * Stand-in for HMS Account Kit (com.huawei.hms.support.account.AccountAuthManager and its service).
 * There is no Huawei ID here. A test or the example registers the user; the sign-in screen (the
 * intent of getSignInIntent) then signs that user in and authorizes the app, and its result is
 * read by parseAuthResultFromIntent; with no user registered the user cancels (status 2012). A
 * silent sign-in succeeds only once the user has authorized the app, else it fails with status
 * 2002 (sign-in required). Sign-out keeps the authorization; cancelAuthorization drops it.
 */
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

import java.util.UUID;

public class AccountAuthManager {
    public static final String SIGN_IN_ACTION = "com.huawei.hms.stand_in.SIGN_IN";
    public static final int STATUS_SIGN_IN_REQUIRED = 2002;
    public static final int STATUS_CANCELLED = 2012;

    private static String openId;
    private static String unionId;
    private static String displayName;
    private static String email;
    private static boolean authorized;
    private static AccountAuthParams lastParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM;

    /** The next sign-in signs this Huawei user in. */
    public static void standInRegisterUser(String userOpenId, String userUnionId, String name, String userEmail) {
        openId = userOpenId;
        unionId = userUnionId;
        displayName = name;
        email = userEmail;
    }

    /** Back to the default: no user, nothing authorized. */
    public static void standInReset() {
        openId = null;
        unionId = null;
        displayName = null;
        email = null;
        authorized = false;
    }

    public static AccountAuthService getService(Activity activity, final AccountAuthParams params) {
        lastParams = params;
        return new AccountAuthService() {
            @Override
            public Task<AuthAccount> silentSignIn() {
                TaskCompletionSource<AuthAccount> source = new TaskCompletionSource<>();
                if (authorized && openId != null) {
                    source.setResult(account(params));
                } else {
                    source.setException(new ApiException(STATUS_SIGN_IN_REQUIRED, "sign in required"));
                }
                return source.getTask();
            }

            @Override
            public Intent getSignInIntent() {
                return new Intent(SIGN_IN_ACTION);
            }

            @Override
            public Task<Void> signOut() {
                TaskCompletionSource<Void> source = new TaskCompletionSource<>();
                source.setResult(null);
                return source.getTask();
            }

            @Override
            public Task<Void> cancelAuthorization() {
                authorized = false;
                TaskCompletionSource<Void> source = new TaskCompletionSource<>();
                source.setResult(null);
                return source.getTask();
            }
        };
    }

    /** The outcome of the sign-in screen. */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        TaskCompletionSource<AuthAccount> source = new TaskCompletionSource<>();
        if (openId == null) {
            source.setException(new ApiException(STATUS_CANCELLED, "sign in cancelled"));
        } else {
            authorized = true;
            source.setResult(account(lastParams));
        }
        return source.getTask();
    }

    private static AuthAccount account(AccountAuthParams params) {
        return new AuthAccount(openId, unionId, displayName, params.isEmail() ? email : null, UUID.randomUUID().toString(),
                params.isAuthorizationCode() ? UUID.randomUUID().toString() : null, null,
                Uri.parse("https://avatar.hms.example/" + openId + ".png"), params.isCarrierId() ? 0 : -1, -1);
    }
}
