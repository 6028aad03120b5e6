/* Stand-in for the TapTap SDK (com.taptap.sdk.core.TapTapSdkOptions): the app's client id and token. */
package com.taptap.sdk.core;

public class TapTapSdkOptions {
    private final String clientId;
    private final String clientToken;
    private final int region;
    private boolean enableLog;

    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientToken() {
        return clientToken;
    }

    public int getRegion() {
        return region;
    }

    public boolean isEnableLog() {
        return enableLog;
    }
}
