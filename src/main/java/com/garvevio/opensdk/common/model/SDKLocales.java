/*
 * Names the locale codes the SDK knows as constants and decides whether a locale tag is supported.
 * Only the tag's language part is checked against SdkContext.supportedLanguages.
 */
package com.garvevio.opensdk.common.model;

import com.garvevio.opensdk.util.SdkContext;
import com.garvevio.opensdk.util.SdkLogger;
import com.garvevio.opensdk.util.StringUtils;

import java.util.Locale;

public class SDKLocales {
    /**
     * 英文
     */
    public static final String EN = "en_US";

    /**
     * 西班牙语
     */
    public static final String ES = "es_ES";

    /**
     * 法语
     */
    public static final String FR = "fr_FR";

    /**
     * 日语
     */
    public static final String JA = "ja_JP";

    /**
     * 韩语
     */
    public static final String KO = "ko_KR";

    /**
     * 葡萄牙语
     */
    public static final String PT = "pt_PT";

    /**
     * 泰语
     */
    public static final String TH = "th_TH";

    /**
     * 大陆简体
     */
    public static final String ZH_CN = "zh_CN";

    /**
     * 香港繁體
     */
    public static final String ZH_HK = "zh_HK";

    /**
     * 臺灣繁體
     */
    public static final String ZH_TW = "zh_TW";

    /**
     * Normalises case and separators before splitting. For example, 'zh-TW' becomes 'zh_tw', and
     * its first part 'zh' is looked up. An empty tag returns false, and the region part never
     * affects the answer.
     */
    public static boolean checkAllowed(String hashId) {
        if (StringUtils.isEmpty(hashId))
            return false;

        hashId = hashId.toLowerCase(Locale.ROOT).replace("-", "_");
        SdkLogger.debug("locale = " + hashId);

        String[] locales = hashId.split("_");
        SdkLogger.debug("locale sub = " + locales[0]);

        return SdkContext.supportedLanguages.contains(locales[0]);
    }

}
