package com.solraren.sdk.login.mobile;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * How the carrier's one-click login page looks; the login UI fills it in before a one-click
 * login. Colours are ARGB, sizes dp, image paths drawable names.
 */
public class MobileUIConfig {
    public static boolean customUI;
    public static boolean NavReturnHidden;
    public static boolean isHiddenNav;
    public static int NavTextColor;
    public static int setWebNavColor;
    public static int setWebNavTextColor;
    public static int SloganTextColor;
    public static int SloganOffsetY;
    public static int NumberColor;
    public static int NumberSizeDp;
    public static int NumFieldOffsetY;
    public static String LogBtnText;
    public static int LogBtnTextColor;
    public static int LogBtnTextSizeDp;
    public static int LogBtnHeight;
    public static int LogBtnWidth;
    public static int LogBtnOffsetY;
    public static String LogBtnBackgroundPath;
    public static int PrivacyOffsetY;
    public static int PrivacyTextSize;
    public static int PrivacyMargin;
    public static String PrivacyBefore;
    public static boolean setPrivacyState;
    public static String UncheckedImgPath;
    public static String CheckedImgPath;
    public static int AppPrivacyColorFir;
    public static int AppPrivacyColorSec;
    public static String AppPrivacyOneFir;
    public static String AppPrivacyOneSec;
    public static String AppPrivacyTwoFir;
    public static String AppPrivacyTwoSec;
    public static int DialogWidth;
    public static int DialogHeight;
    public static String dialogBgPath;

    /**
     * A layout added to the login page.
     */
    public static int AuthRegisterXmlConfig;

    /**
     * For a view id of that layout: listeners by action ("close" or ""). A listener gets the view
     * when the page is built and null when the view is clicked.
     */
    public static final Map<Integer, Map<String, XmlConfigListener>> AuthRegisterXmlConfigMap = new HashMap<>();

    public interface XmlConfigListener {
        void onSuccess(View view);
    }
}
