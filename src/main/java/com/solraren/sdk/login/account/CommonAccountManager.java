package com.solraren.sdk.login.account;

import android.content.Context;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

/**
 * Keeps the account logged in now and the last account that logged in; the last one stays after a
 * logout, so its relogin token can restore the session. Both are kept in preferences when asked.
 */
public class CommonAccountManager {
    private static final String PREF_NAME = "PrefCommonAccount";
    private static final String KEY_CURRENT = "currentAccount";
    private static final String KEY_LAST = "lastAccount";

    private static CommonAccountManager instance;

    private Context context;
    private CommonAccount currentAccount;
    private CommonAccount lastAccount;

    private CommonAccountManager(Context context) {
        this.context = context;
        if (context != null) {
            currentAccount = read(KEY_CURRENT);
            lastAccount = read(KEY_LAST);
        }
    }

    /**
     * The context may be null; the application context is used then.
     */
    public static synchronized CommonAccountManager getInstance(Context context) {
        Context appContext = context != null ? context.getApplicationContext() : ApplicationContextHolder.get();
        if (instance == null) {
            instance = new CommonAccountManager(appContext);
        } else if (instance.context == null && appContext != null) {
            // Made before the application context was known: the stored accounts are read now.
            instance.context = appContext;
            if (instance.currentAccount == null && instance.lastAccount == null) {
                instance.currentAccount = instance.read(KEY_CURRENT);
                instance.lastAccount = instance.read(KEY_LAST);
            }
        }
        return instance;
    }

    public CommonAccount getCurrentAccount() {
        return currentAccount;
    }

    public CommonAccount getLastAccount() {
        return lastAccount;
    }

    /**
     * A null account logs out locally and leaves the last account as it was. persist writes both
     * to preferences.
     */
    public void setCurrentAccount(CommonAccount account, boolean persist) {
        currentAccount = account;
        if (account != null) {
            lastAccount = account;
        }
        if (persist && context != null) {
            PreferencesUtil.putString(context, PREF_NAME, KEY_CURRENT, account == null ? "" : account.toJsonString());
            PreferencesUtil.putString(context, PREF_NAME, KEY_LAST, lastAccount == null ? "" : lastAccount.toJsonString());
        }
    }

    /**
     * Forgets both the current and the last account, here and in preferences.
     */
    public void clear() {
        currentAccount = null;
        lastAccount = null;
        if (context != null) {
            PreferencesUtil.putString(context, PREF_NAME, KEY_CURRENT, "");
            PreferencesUtil.putString(context, PREF_NAME, KEY_LAST, "");
        }
    }

    private CommonAccount read(String key) {
        String json = PreferencesUtil.getString(context, PREF_NAME, key, null);
        if (StringUtil.isBlank(json)) {
            return null;
        }
        return CommonAccount.parseLoginServiceInfo(json);
    }
}
