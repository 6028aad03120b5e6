package com.garvevio.opensdk;

/**
 * The signed-in user and session. The constructor gives an empty user; login fills it.
 */
public class SdkUser {

    private String appId;
    private String userId;
    private String googlePublicKey;
    private String accessToken;
    private String userToken;
    private String playId;
    private String qooUserId;
    private long issued;
    private boolean verified;
    private String loginJson;
    private String userName;
    private String avatar;

    public SdkUser() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The user's id for this app; null until login.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public void setGooglePublicKey(String googlePublicKey) {
        this.googlePublicKey = googlePublicKey;
    }

    /**
     * The long-lived login token, stored for auto-login.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The stored token the licence check verifies, the access token.
     */
    public String getToken() {
        return accessToken;
    }

    /**
     * The session token sent with each request (X-User-Token) and to the checkout page.
     */
    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getPlayId() {
        return playId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    /**
     * The store account's id, as the connection start gave it.
     */
    public String getQooUserId() {
        return qooUserId;
    }

    public void setQooUserId(String qooUserId) {
        this.qooUserId = qooUserId;
    }

    /**
     * When the server issued the session token; the sync check sends it back.
     */
    public long getIssued() {
        return issued;
    }

    public void setIssued(long issued) {
        this.issued = issued;
    }

    /**
     * Whether the session token was verified with the server in this session.
     */
    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getLoginJson() {
        return loginJson;
    }

    public void setLoginJson(String loginJson) {
        this.loginJson = loginJson;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
