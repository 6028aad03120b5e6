/*
 * Answers questions about the running app: its Application object, debuggable flag, version and
 * name, and its channel and market flags from SDKConfigManager. Several checks instead test
 * whether optional libraries are on the classpath. Requests to the CN SDK host can be recognised
 * and rewritten onto its backup host. It can also close the app or switch its display language.
 * Host lookups go through getApp, so they need ApplicationContextHolder to be set first.
 */
package com.valderia.core.utils.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Process;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.text.StringUtil;

import java.util.Locale;

/**
 * Facts about the running app and the package's configuration (SDKConfigManager keys:
 * distributor, cn_game, wd_google_package, cn_sdk_host, cn_sdk_backup_host).
 */
public class AppUtils {
    /**
     * Defaults used when the config leaves cn_sdk_host or cn_sdk_backup_host blank.
     */
    private static final String CN_SDK_HOST = "https://api-cn.example";
    private static final String CN_SDK_BACKUP_HOST = "https://api-cn-backup.example";

    public static Application getApp() {
        Context context = ApplicationContextHolder.get();
        if (context == null) {
            return null;
        }
        // A non-Application context registered in the holder is swapped for its application
        // context.
        return context instanceof Application ? (Application) context : (Application) context.getApplicationContext();
    }

    /** The app is built debuggable. */
    public static boolean isDebugApp(Context context) {
        if (context == null) {
            return false;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** A package published for Google Play with its game id fixed in the config. */
    public static boolean isWDGooglePackage(Context context) {
        return SDKConfigManager.getInstance().getBooleanConfig("wd_google_package", false, context);
    }

    /** A game released in mainland China. */
    public static boolean isCNGame(Context context) {
        return SDKConfigManager.getInstance().getBooleanConfig("cn_game", false, context);
    }

    public static boolean isMarketGroupChannel() {
        // Unlike the TapTap and Baidu checks, this match is case-sensitive and reads the
        // distributor through getApp instead of a passed context.
        return "HUAWEI_CN".equals(SDKConfigManager.getInstance().getFinalDistributor(getApp()));
    }

    public static boolean isTapTapChannel(Context context) {
        return "taptap".equalsIgnoreCase(SDKConfigManager.getInstance().getFinalDistributor(context));
    }

    public static boolean isBaiduChannel(Context context) {
        return "baidu".equalsIgnoreCase(SDKConfigManager.getInstance().getFinalDistributor(context));
    }

    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isSupportGooglePay() {
        return isClassPresent("com.android.billingclient.api.BillingClient");
    }

    public static boolean isSupportBaiduOcpcSDK() {
        return isClassPresent("com.baidu.mobads.action.BaiduAction");
    }

    /** The update/announcement module is packaged. */
    public static boolean isSupportUpdateModule() {
        return isClassPresent("com.valderia.announcement.AnnouncementManager");
    }

    private static String cnSdkHost() {
        String host = SDKConfigManager.getInstance().getStringConfig("cn_sdk_host", getApp());
        return StringUtil.isBlank(host) ? CN_SDK_HOST : host;
    }

    private static String cnSdkBackupHost() {
        String host = SDKConfigManager.getInstance().getStringConfig("cn_sdk_backup_host", getApp());
        return StringUtil.isBlank(host) ? CN_SDK_BACKUP_HOST : host;
    }

    private static String authority(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    /** The URL is on the CN SDK host. */
    public static boolean isCNSDKUrl(String url) {
        String authority = authority(url);
        // Only scheme and host (with port) are compared, ignoring case, so any path on that host
        // matches.
        return authority != null && authority.equalsIgnoreCase(authority(cnSdkHost()));
    }

    /** The same URL (path and query) on the CN SDK backup host. */
    public static String getBackUpCNSDKUrl(String url) {
        String authority = authority(url);
        if (authority == null) {
            return url;
        }
        return authority(cnSdkBackupHost()) + url.substring(authority.length());
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = PackageUtil.getPackageInfo(context, context.getPackageName());
        // The long version code also carries the major version bits, unlike
        // PackageUtil.getAppVersionCode, which returns an int.
        return info == null ? 0 : info.getLongVersionCode();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = PackageUtil.getPackageInfo(context, context.getPackageName());
        return info == null ? "" : info.versionName;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    /** Closes every activity of the task and ends the process. */
    public static void forceCloseApp(Activity activity) {
        if (activity != null) {
            // Finishes this activity and the ones below it in the task that share its affinity,
            // then kills the process without waiting for them to close.
            activity.finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }

    /** Shows the activity (and the app's resources) in the given language, e.g. "en" or "zh-CN"; blank leaves it. */
    public static void switchLanguage(Activity activity, String language) {
        if (activity == null || StringUtil.isBlank(language)) {
            return;
        }
        // Underscores become hyphens so forms like "zh_CN" parse as the BCP 47 tag "zh-CN".
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
        apply(activity.getResources(), locale);
        if (activity.getApplicationContext() != null) {
            // The application's resources get the locale too, so strings loaded through the
            // application context follow the same language.
            apply(activity.getApplicationContext().getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        // The change is made on a copy, so the live configuration is replaced in one step by
        // updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
