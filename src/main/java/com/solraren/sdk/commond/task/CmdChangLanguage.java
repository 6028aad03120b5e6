package com.solraren.sdk.commond.task;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.LanguageStartInfo;
import com.solraren.sdk.task.BaseTask;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.Locale;

/**
 * Switches the SDK to the game's language (a tag such as "en" or "zh-TW") and keeps it under
 * "refresh_language", where the request headers and the next start (fixLocaleToContext) read it.
 */
public class CmdChangLanguage extends BaseTask<LanguageStartInfo, String> {

    private static final String KEY_LANGUAGE = "refresh_language";

    @Override
    public String getTaskName() {
        return "CmdChangLanguage";
    }

    @Override
    protected void onStart(LanguageStartInfo info, CallbackHelper callbackHelper) {
        if (!(info.getContext() instanceof Activity) || StringUtil.isBlank(info.getLanguage())) {
            callbackHelper.onError(SolrarenSDKError.newBuilder(10022)
                    .setClientMessage("changeLanguage param error")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        PreferencesUtil.putString(info.getContext(), KEY_LANGUAGE, info.getLanguage());
        AppUtils.switchLanguage((Activity) info.getContext(), info.getLanguage());
        callbackHelper.onFinish(info.getLanguage());
    }

    /**
     * The context with the language the game chose last, for attachBaseContext; the context itself
     * when none was chosen. The main process and the others get the same locale.
     */
    public static Context fixLocaleToContext(Context context, boolean isMainProcess) {
        if (context == null) {
            return null;
        }
        String language = PreferencesUtil.getString(context, KEY_LANGUAGE);
        if (StringUtil.isBlank(language)) {
            return context;
        }
        LogUtil.d("fixLocaleToContext:" + language + " mainProcess:" + isMainProcess);
        Locale locale = Locale.forLanguageTag(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
