package com.solraren.sdk.login;

/**
 * An identity the SDK itself checks (e-mail, phone, WeChat): besides a login it may be sent for a
 * user verify, carry the auth code that a verify answered, or ask for a forced link.
 */
public abstract class SdkLoginInfo<T> extends BaseAdditionAccount<T> {
    private boolean userVerify;
    private String authCode;
    private boolean forceLink;

    @Override
    public boolean isUserVerify() {
        return userVerify;
    }

    public void setUserVerify(boolean userVerify) {
        this.userVerify = userVerify;
    }

    @Override
    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    @Override
    public boolean isForceLink() {
        return forceLink;
    }

    public void setForceLink(boolean forceLink) {
        this.forceLink = forceLink;
    }
}
