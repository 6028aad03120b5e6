package com.solraren.authcore.info;

/**
 * Login with an e-mail address and either its password or a code sent to it. With userVerify the
 * server only checks the identity and answers an auth code for a later login.
 */
public class LoginWithEmailRequest extends SolrarenSDKLoginRequest {
    private final String email;
    private final String password;
    private String code;
    private boolean userVerify;
    private String authCode;

    public LoginWithEmailRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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
}
