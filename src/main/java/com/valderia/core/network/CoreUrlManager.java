/*
 * Holds the analytics and attribution base URLs and the analytics flow name in static fields, and
 * builds Retrofit clients against them that all share one OkHttpClient. The static initializer
 * picks the values when the class first loads: a debug app keeps the built-in defaults, and any
 * other app takes each non-blank value from SDK config. reSetHost repeats that choice on demand,
 * and the setters overwrite single fields. A new Retrofit is built on every request for one, so
 * later calls always see the current host.
 */
package com.valderia.core.network;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.network.okhttp3.HttpLoggerInterceptor;
import com.valderia.core.network.okhttp3.OkHttpClient;
import com.valderia.core.network.retrofit2.Retrofit;
import com.valderia.core.network.retrofit2.converter.gson.GsonConverterFactory;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.text.StringUtil;

import java.util.concurrent.TimeUnit;

public class CoreUrlManager {
    private static String analyzeHost =  "https://analytics.example";
    private static String attReleaseHost = "https://attribution.example";
    
    /**
     * The flow name is the last path segment of the analytics post URL built by getAnalyzePostUrl.
     */
    private static String analyzeFlow = "light_client_log";

    /**
     * Every request and response made through the shared client is logged in full, headers and
     * body, through LogUtil.d.
     */
    private static final HttpLoggerInterceptor httpLoggerInterceptor = new HttpLoggerInterceptor(new HttpLoggerInterceptor.Logger() {
        @Override
        public void log(String message) {
            LogUtil.d(message);
        }
    }).setLevel(HttpLoggerInterceptor.Level.BODY);
    /**
     * One client is reused by every Retrofit built in getRetrofitFromUrl, so they all share its
     * 30-second connect, read and write timeouts, its connection-failure retry and its logging.
     */
    private static final OkHttpClient okHttpClient =
            new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(httpLoggerInterceptor)
                    .build();
    static {
        // Runs once at class load and reads the application and SDK config at that moment, so
        // whatever they hold at the first access to this class decides the hosts until reSetHost
        // or a setter changes them.
        if (AppUtils.isDebugApp(AppUtils.getApp())
        ) {
            analyzeHost = "https://analytics.example";
            attReleaseHost = "https://attribution.example";
            analyzeFlow = "light_client_log";
        }  else {
            // Each key is read twice, once to test and once to assign; a blank or absent value
            // leaves the field's default in place.
            if (!StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("analyze_host", ApplicationContextHolder.get()))) {
                analyzeHost = SDKConfigManager.getInstance().getStringConfig("analyze_host", ApplicationContextHolder.get());
            }
            if (!StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("analyze_flow", ApplicationContextHolder.get()))) {
                analyzeFlow = SDKConfigManager.getInstance().getStringConfig("analyze_flow", ApplicationContextHolder.get());
            }
            if (!StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("attribute_host", ApplicationContextHolder.get()))) {
                attReleaseHost = SDKConfigManager.getInstance().getStringConfig("attribute_host", ApplicationContextHolder.get());
            }
        }
    }

    /**
     * Gives a fresh Retrofit on each call, so a host changed by setAnalyzeHost or reSetHost
     * applies to the next one.
     */
    public static Retrofit getAnalysisRetrofit() {
        return getRetrofitFromUrl(analyzeHost);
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
        return getRetrofitFromUrl(attReleaseHost);
    }

    /**
     * Nothing is cached: each call builds a new Retrofit with a Gson converter on top of the
     * shared client.
     */
    public static Retrofit getRetrofitFromUrl(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }


    /**
     * 重新设置服务器的地址
     * @param isDebug 是否是测试地址，需要 AppUtils.isDebugApp 来判断
     */
    public static void reSetHost(boolean isDebug){
        // Unlike the static block, the debug branch here is chosen by the argument, not by
        // AppUtils.
        if (isDebug
        ) {
            analyzeHost = "https://analytics.example";
            attReleaseHost = "https://attribution.example";
            analyzeFlow = "light_client_log";
        }  else {
            // In the non-debug branch a blank config value leaves the current field untouched, so
            // a host set earlier through a setter survives this call.
            if (!StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("analyze_host", ApplicationContextHolder.get()))) {
                analyzeHost = SDKConfigManager.getInstance().getStringConfig("analyze_host", ApplicationContextHolder.get());
            }
            if (!StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("analyze_flow", ApplicationContextHolder.get()))) {
                analyzeFlow = SDKConfigManager.getInstance().getStringConfig("analyze_flow", ApplicationContextHolder.get());
            }
            if (!StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("attribute_host", ApplicationContextHolder.get()))) {
                attReleaseHost = SDKConfigManager.getInstance().getStringConfig("attribute_host", ApplicationContextHolder.get());
            }
        }
    }


    /**
     * Setters store the value as given, with no blank check; it takes effect at the next Retrofit
     * build or URL getter call.
     */
    public static void setATTHost(String attReleaseHost) {
        CoreUrlManager.attReleaseHost = attReleaseHost;
    }

    public static void setAnalyzeFlow(String analyzeFlow) {
        CoreUrlManager.analyzeFlow = analyzeFlow;
    }

    public static void setAnalyzeHost(String analyzeHost) {
        CoreUrlManager.analyzeHost = analyzeHost;
    }

}
