/* Stand-in for HMS Account Kit (com.huawei.hms.support.account.request.AccountAuthParamsHelper): builds AccountAuthParams. */
package com.huawei.hms.support.account.request;

/**
 * Unlike HMS Account Kit, this helper has no setIdToken or setAccessToken; only these three flags
 * can be set.
 */
public class AccountAuthParamsHelper {
    private boolean email;
    private boolean authorizationCode;
    private boolean carrierId;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        this.email = params.email;
        this.authorizationCode = params.authorizationCode;
        this.carrierId = params.carrierId;
    }

    public AccountAuthParamsHelper setEmail() {
        email = true;
        return this;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        authorizationCode = true;
        return this;
    }

    public AccountAuthParamsHelper setCarrierId() {
        carrierId = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(email, authorizationCode, carrierId);
    }
}
