/*
 * Holds a phone login's inputs: the number, an SMS code, an optional password and the one-click
 * flag, plus a user-verify flag and auth code that callers set afterwards. The two constructors
 * fill different fields. The first sets the password and leaves the base create-account flag
 * false. The second leaves the password null and passes createAccount on to the base class.
 */
package com.solraren.authcore.info;

/**
 * Login with a phone number and an SMS code, a password, or the carrier's one-click login.
 */
public class LoginWithMobileRequest extends SolrarenSDKLoginRequest {
    private final String phoneNumber;
    private final String code;
    private String pwd;
    private final boolean isOneClickLogin;
    private boolean userVerify;
    private String authCode;

    /**
     * Login with a password (or a code and a password).
     */
    public LoginWithMobileRequest(String phoneNumber, String code, String pwd, boolean isOneClickLogin) {
        this.phoneNumber = phoneNumber;
        this.code = code;
        this.pwd = pwd;
        this.isOneClickLogin = isOneClickLogin;
    }

    /**
     * Login with a code or one-click, with no password.
     */
    public LoginWithMobileRequest(String phoneNumber, String code, boolean createAccount, boolean isOneClickLogin) {
        this.phoneNumber = phoneNumber;
        this.code = code;
        this.isOneClickLogin = isOneClickLogin;
        // createAccount lives in the base class, so it is set through that class's setter rather
        // than through a field here.
        setCreateAccount(createAccount);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCode() {
        return code;
    }

    public String getPwd() {
        return pwd;
    }

    public boolean getIsOneClickLogin() {
        return isOneClickLogin;
    }

    public boolean isUserVerify() {
        return userVerify;
    }

    public void setUserVerify(boolean userVerify) {
        this.userVerify = userVerify;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    @Override
    public String toString() {
        // Leaves out the code, password and auth code, printing only the number and the two flags.
        return "LoginWithMobileRequest{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", isOneClickLogin=" + isOneClickLogin +
                ", userVerify=" + userVerify +
                '}';
    }
}
