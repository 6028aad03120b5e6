/* Stand-in for the TapTap SDK (com.taptap.sdk.login.TapTapAccount): the TapTap user logged in. */
package com.taptap.sdk.login;

public class TapTapAccount {
    private final AccessToken accessToken;
    private final String openId;
    private final String name;
    private final String avatar;

    public TapTapAccount(AccessToken accessToken, String openId, String name, String avatar) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.name = name;
        this.avatar = avatar;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
