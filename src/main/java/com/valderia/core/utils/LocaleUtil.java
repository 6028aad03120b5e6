/*
 * Resolves the app's current display Locale through reflective calls on android.os.LocaleList,
 * Configuration and AssetManager, caching each looked-up Method in static fields. init must run
 * first to store the Resources and application Context. getLocale then tries three sources in
 * order. First, when the system default list holds more than one locale, it picks the best match
 * against the locales the app's assets provide. Failing that, it takes entry 0 of the
 * Configuration's locale list. On any outer failure it returns Locale.getDefault().
 */
package com.valderia.core.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class LocaleUtil {
    /**
     * Set by init; supplies the AssetManager used for matching against app-provided locales.
     */
    private static Resources mResource;

    /**
     * Held as the application context, so the stored reference does not pin a shorter-lived
     * context passed to init.
     */
    private static Context mContext;

    private static Class ClazzLocaleList;

    //将反射得到的方法缓存下来，方便下次使用
    private static Method MConfigurationGetLocales;

    private static Method MLocaleListGet;

    private static Method MLocaleListIsEmpty;

    private static Method MLocaleListGetDefault;

    private static Method MConfigurationSetLocales;

    private static Method MLocaleListSize;

    private static Method MAssetManagerGetNonSystemLocales;

    private static Method MLocaleListIsPseudoLocalesOnly;

    private static Method MLocaleListGetFirstMatchWithEnglishSupported;

    /**
     * Locale获取方法
     */
    public static Locale getLocale() {
        try {
            // The class lookup and the two fallback-path methods are resolved together once, keyed
            // on the class field alone.
            if (ClazzLocaleList == null) {
                ClazzLocaleList = Class.forName("android.os.LocaleList");

                MConfigurationGetLocales = Configuration.class.getDeclaredMethod("getLocales");
                MConfigurationGetLocales.setAccessible(true);

                MLocaleListGet = ClazzLocaleList.getDeclaredMethod("get", int.class);
            }

            // Without init this throws into the generic catch below, so the result is
            // Locale.getDefault().
            if (mResource == null || mContext == null) {
                throw new Exception("need to init LocalUtil");
            }

            // 此处失败时只打印异常，继续从 Configuration 的 LocaleList 获取
            try {
                // The whole group of matching-path methods is looked up once, guarded only by this
                // first field.
                if (MLocaleListIsEmpty == null) {
                    MLocaleListIsEmpty = ClazzLocaleList.getDeclaredMethod("isEmpty");
                    MLocaleListIsEmpty.setAccessible(true);

                    MLocaleListGetDefault = ClazzLocaleList.getDeclaredMethod("getDefault");
                    MLocaleListGetDefault.setAccessible(true);

                    MConfigurationSetLocales = Configuration.class.getDeclaredMethod("setLocales", new Class[]{ClazzLocaleList});
                    MConfigurationSetLocales.setAccessible(true);

                    MLocaleListSize = ClazzLocaleList.getDeclaredMethod("size");
                    MLocaleListSize.setAccessible(true);

                    MAssetManagerGetNonSystemLocales = AssetManager.class.getDeclaredMethod("getNonSystemLocales");
                    MAssetManagerGetNonSystemLocales.setAccessible(true);

                    MLocaleListIsPseudoLocalesOnly = ClazzLocaleList.getDeclaredMethod("isPseudoLocalesOnly", String[].class);
                    MLocaleListIsPseudoLocalesOnly.setAccessible(true);

                    MLocaleListGetFirstMatchWithEnglishSupported = ClazzLocaleList.getDeclaredMethod("getFirstMatchWithEnglishSupported", new Class[]{String[].class});
                    MLocaleListGetFirstMatchWithEnglishSupported.setAccessible(true);
                }

                Object localeList = MLocaleListGetDefault.invoke(null);
                int size = (int) MLocaleListSize.invoke(localeList);
                //默认 LocaleList 多于一个时，按应用资源支持的语言选取最佳匹配
                if(size > 1){
                    // Locale tags from the app's own assets, excluding system ones; these are the
                    // candidates the user's ordered list is matched against.
                    String[] localeTags = (String[]) MAssetManagerGetNonSystemLocales.invoke(mResource.getAssets());
                    // If the app only ships pseudo-locales, retry with all asset locales; if those
                    // are pseudo-only too, matching is skipped.
                    if ((boolean) MLocaleListIsPseudoLocalesOnly.invoke(null, new Object[]{localeTags})) {
                        localeTags = mResource.getAssets().getLocales();
                        if ((boolean) MLocaleListIsPseudoLocalesOnly.invoke(null, new Object[]{localeTags})) {
                            localeTags = null;
                        }
                    }

                    // With a null tag array, or a default list of size 1, control falls through to
                    // the Configuration path.
                    if (localeTags != null) {
                        Locale firstMatch = (Locale) MLocaleListGetFirstMatchWithEnglishSupported.invoke(localeList, (Object) localeTags);
                        LogUtil.d("getlocal from bestLocale succeeed:" + firstMatch);
                        return firstMatch;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fallback path: the first entry of the current configuration's locale list, the
            // user's top preference.
            Configuration configuration = mContext.getResources().getConfiguration();
            Object localeList1 = MConfigurationGetLocales.invoke(configuration);
            Locale locale = (Locale) MLocaleListGet.invoke(localeList1, 0);
            LogUtil.d("getlocal from LocaleList succeeed");
            return locale;
        } catch (NoSuchMethodException e) {
            // Every failure type gets the same handling: log, then return the JVM default locale.
            e.printStackTrace();
            LogUtil.d("getlocal from LocaleList fail");
            return Locale.getDefault();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtil.d("getlocal from LocaleList fail");
            return Locale.getDefault();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtil.d("getlocal from LocaleList fail");
            return Locale.getDefault();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.d("getlocal from LocaleList fail");
            return Locale.getDefault();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("getlocal from LocaleList fail");
            return Locale.getDefault();
        }
    }

    /**
     * Must be called before getLocale; any exception here, such as a null context, is only printed
     * and leaves the fields possibly unset.
     */
    public static void init(Context context, Resources res) {
        try {
            mResource = res;
            mContext = context.getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
