/* Stand-in for HMS Account Kit (com.huawei.hms.support.account.result.AuthAccount): a signed-in Huawei user. */
package com.huawei.hms.support.account.result;

import android.net.Uri;

public class AuthAccount {
    private final String openId;
    private final String unionId;
    private final String displayName;
    private final String email;
    private final String accessToken;
    private final String authorizationCode;
    private final String idToken;
    private final Uri avatarUri;
    private final int carrierId;
    private final int gender;

    public AuthAccount(String openId, String unionId, String displayName, String email, String accessToken,
                       String authorizationCode, String idToken, Uri avatarUri, int carrierId, int gender) {
        this.openId = openId;
        this.unionId = unionId;
        this.displayName = displayName;
        this.email = email;
        this.accessToken = accessToken;
        this.authorizationCode = authorizationCode;
        this.idToken = idToken;
        this.avatarUri = avatarUri;
        this.carrierId = carrierId;
        this.gender = gender;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getAvatarUri() {
        return avatarUri;
    }

    public int getCarrierId() {
        return carrierId;
    }

    public int getGender() {
        return gender;
    }
}
