/*
 * Older, deprecated way to get Retrofit clients for each SDK service; each client is built new on
 * every call with a Gson converter and Retrofit's own default client. At class load a debug app
 * selects DebugHost, which returns fixed test addresses, and any other app selects ReleaseHost,
 * which builds paths under the mutable sdkHost. Both read the ads and attribution fields live,
 * while the analytics URLs bypass the host object and read their static fields directly. Setters
 * overwrite a field, and most of them then rebuild the host object through reSetHost.
 */
package com.valderia.core.network;

import com.valderia.core.network.retrofit2.Retrofit;
import com.valderia.core.network.retrofit2.converter.gson.GsonConverterFactory;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;

/**
 * url的管理类
 */
@Deprecated
public class UrlManager {
    private static final String TAG = UrlManager.class.getName();
    private static final String DEBUG_HOST = "https://api-test.example";
    private static final String customerDebugHost = "https://crm-test.example";
    private static final String adsDebugHost = "https://ads-test.example";
    private static String adsHost = "https://ads.example";
    private static String analyzeFlow = "light_client_log";
    private static String analyzeHost =  "https://analytics.example";
    private static String attReleaseHost = "https://attribution.example";
    private static String customerHost = "https://crm.example";
    private static String sdkHost = "https://api.example";


    /**
     * The selected host set; every Retrofit getter except getAnalysisRetrofit reads its base URL
     * through this object at call time.
     */
    private static GetHost hostContainer;

    static {
        // Decided once when the class loads; later changes to the debug state only take effect
        // through reSetHost or a setter that calls it.
        if (AppUtils.isDebugApp(AppUtils.getApp())) {
            LogUtil.e(TAG + "---Use DebugHost");
            hostContainer = new DebugHost();
        } else {
            LogUtil.e(TAG + "---Use ReleaseHost");
            hostContainer = new ReleaseHost();
        }
    }

    public static Retrofit getAccountRetrofit() {
        // No client is set, so unlike CoreUrlManager these builders use Retrofit's default client
        // without the shared timeouts and logging.
        return new Retrofit.Builder()
                .baseUrl(getHost().getAccountHost())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * Both this and getRealNameHost resolve to the addictionPrevent path of the chosen host.
     */
    public static Retrofit getAddictionHost() {
        return new Retrofit.Builder()
                .baseUrl(getHost().getAddictionHost())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    public static Retrofit getAdsRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(getHost().getAdsHost())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Reads analyzeHost directly, so it ignores the debug or release choice.
     */
    public static Retrofit getAnalysisRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(getAnalyzeHost())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static String getAnalyzeFlow() {
        return analyzeFlow;
    }

    public static String getAnalyzeHost() {
        return analyzeHost;
    }

    public static String getAnalyzePostUrl() {
        return analyzeHost + "/clientlog/" + analyzeFlow;
    }

    public static String getAnalyzeTimeUrl() {
        return analyzeHost + "/time";
    }

    public static Retrofit getAttribute(){
        return new Retrofit.Builder()
                .baseUrl(getHost().getAttribute())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    public static Retrofit getConfigRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(getHost().getConfigHost())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    public static Retrofit getCustomerHost2() {
        return new Retrofit.Builder()
                .baseUrl(getHost().getCustomerHost())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Private accessor; the host object can only be swapped through reSetHost.
     */
    private static GetHost getHost(){
        return hostContainer;
    }

    public static Retrofit getOriginRetrofit(){
        return new Retrofit.Builder()
                .baseUrl(getHost().getHost())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    public static Retrofit getPurchaseRetrofit(){
        return new Retrofit.Builder()
                .baseUrl(getHost().getPurchaseHost())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    public static Retrofit getRankQueryRetrofit(){
        return new Retrofit.Builder()
                .baseUrl(getHost().getRankQuery())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    public static Retrofit getRealNameHost() {
        return new Retrofit.Builder()
                .baseUrl(getHost().getRealnameHost())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * 重新设置服务器的地址
     * @param isDebug 是否是测试地址，需要 AppUtils.isDebugApp 来判断
     */
    public static void reSetHost(boolean isDebug){
        // A new host object is built each time. ReleaseHost reads sdkHost when asked, so the swap
        // is what picks debug or release, not what refreshes the fields.
        if (isDebug) {
            LogUtil.e(TAG + "---Use DebugHost");
            hostContainer = new DebugHost();
        } else {
            LogUtil.e(TAG + "---Use ReleaseHost");
            hostContainer = new ReleaseHost();
        }
    }


    public static void setATTHost(String attReleaseHost) {
        UrlManager.attReleaseHost = attReleaseHost;
        // The new attribution value is seen by both host kinds, since each reads attReleaseHost
        // live.
        reSetHost(AppUtils.isDebugApp(AppUtils.getApp()));
    }

    public static void setAdsHost(String adsHost) {
        UrlManager.adsHost = adsHost;
        reSetHost(AppUtils.isDebugApp(AppUtils.getApp()));
    }

    public static void setAnalyzeFlow(String analyzeFlow) {
        // Only the flow name changes; no host object is rebuilt because no host reads it.
        UrlManager.analyzeFlow = analyzeFlow;
    }

    public static void setAnalyzeHost(String analyzeHost) {
        UrlManager.analyzeHost = analyzeHost;
        reSetHost(AppUtils.isDebugApp(AppUtils.getApp()));
    }

    public static void setSdkHost(String sdkHost) {
        UrlManager.sdkHost = sdkHost;
        // Forces the release host even in a debug app, so a custom sdkHost is used at once.
        reSetHost(false);
    }

    /**
     * Fixed test addresses for the main service paths; ads and attribution still follow the
     * mutable fields, and customer service uses the fixed customerDebugHost.
     */
    private static class DebugHost implements GetHost{

        @Override
        public String getHost(){
            return "https://api-test.example/";
        }

        @Override
        public String getPurchaseHost() {
            return "https://api-test.example/pay/";

        }

        @Override
        public String getRealnameHost() {
            return "https://api-test.example/addictionPrevent/";
        }

        @Override
        public String getRankQuery() {
            return "https://api-test.example/rank/";
        }

        @Override
        public String getAccountHost() {
            return "https://api-test.example/account/";
        }

        @Override
        public String getAddictionHost() {
            return "https://api-test.example/addictionPrevent/";
        }

        @Override
        public String getAdsHost() {
            return adsHost;
        }

        @Override
        public String getAttribute() {
            return attReleaseHost;
        }

        @Override
        public String getConfigHost() {
            return "https://api-test.example/config/";
        }

        @Override
        public String getCustomerHost() {
            return customerDebugHost;
        }
    }

    /**
     * One getter per service; each implementation returns a complete base URL, and the path-based
     * ones end with a slash.
     */
    private interface GetHost{
        String getHost();
        String getPurchaseHost();
        String getRealnameHost();
        String getRankQuery();
        String getAccountHost();
        String getAddictionHost();
        String getAdsHost();
        String getAttribute();
        String getConfigHost();
        String getCustomerHost();
    }

    /**
     * Builds each service path by appending to sdkHost at call time, so setSdkHost changes every
     * path at once; ads, attribution and customer service come from their own fields.
     */
    private static class ReleaseHost implements GetHost{

        @Override
        public String getHost(){
            return sdkHost + "/";
        }

        @Override
        public String getPurchaseHost() {
            return sdkHost + "/pay/";
        }

        @Override
        public String getRealnameHost() {
            return sdkHost + "/addictionPrevent/";
        }

        @Override
        public String getRankQuery() {
            return sdkHost + "/rank/";
        }

        @Override
        public String getAccountHost() {
            return sdkHost + "/account/";
        }

        @Override
        public String getAddictionHost() {
            return sdkHost + "/addictionPrevent/";
        }

        @Override
        public String getAdsHost() {
            return adsHost;
        }

        @Override
        public String getAttribute() {
            return attReleaseHost;
        }

        @Override
        public String getConfigHost() {
            return sdkHost + "/config/";
        }

        @Override
        public String getCustomerHost() {
            return customerHost;
        }
    }

}
