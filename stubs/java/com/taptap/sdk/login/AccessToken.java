/* Stand-in for the TapTap SDK (com.taptap.sdk.login.AccessToken): the MAC token of a TapTap login. */
package com.taptap.sdk.login;

public class AccessToken {
    private final String kid;
    private final String macKey;

    public AccessToken(String kid, String macKey) {
        this.kid = kid;
        this.macKey = macKey;
    }

    public String getKid() {
        return kid;
    }

    public String getMacKey() {
        return macKey;
    }
}
