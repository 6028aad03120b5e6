// Stand-in for ThinkingData Android SDK (cn.thinkingdata.analytics.TDConfig): the project's app id and
// server URL, kept as given.
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {
    public final String appId;
    public final String serverUrl;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId, serverUrl);
    }
}
