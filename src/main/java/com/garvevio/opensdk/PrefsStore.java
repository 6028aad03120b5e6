/*
 * Reads and writes SDK state in one private SharedPreferences file: user and app identity, access
 * token, cached login and app JSON, device and advertising ids, server URL choice, a report string
 * and per-email binding flags. Each accessor gets the file from a context, mostly
 * SdkContext.getContext(), and returns a default when no context is available. Writers use apply,
 * so a change is visible in memory at once and reaches disk in the background. checkEncVersion and
 * clearLoginData tie the store to the in-memory session in SdkContext, wiping cached login data
 * and session fields when the stored encryption version no longer matches.
 */
package com.garvevio.opensdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvevio.opensdk.util.SdkContext;
import com.garvevio.opensdk.util.SdkLogger;

public class PrefsStore {

    /**
     * Every key below lives in this one file, so changing the name leaves all previously stored
     * values unreachable.
     */
    private static final String PREFS_NAME = "BOSSGA_DATA";
    private static final String KEY_BIND_EMAIL = "KEY_BIND_EMAIL";

    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ANDROID_ID = "android_id";
    private static final String KEY_AD_ID = "ad_id";
    private static final String KEY_GOOGLE_PUBLIC_KEY = "goole_public_key"; // key is misspelled
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_APP_JSON = "app_json";
    private static final String KEY_LOGIN_JSON = "login_json";
    /**
     * Public so other code can name the same entry that getReport and saveReport reach through the
     * literal "report".
     */
    public static final String KEY_REPORT = "report";
    private static final String KEY_ENC_VERSION = "enc_version";
    private static final String KEY_URL_INDEX = "url_index";
    private static final String KEY_URL_BAK = "url_bak";
    private static final String KEY_QOO_USER_ID_PARAMS = "garvevio_user_id_params";

    private PrefsStore() {
    }

    /**
     * Line breaks are stripped from the stored value before it is returned, so a value saved with
     * embedded newlines comes back joined. An absent key or a missing context gives the empty
     * string.
     */
    public static String getGarveVioUserIdParams() {
        Context context = SdkContext.getContext();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String qooUserIdParams = preferences.getString(KEY_QOO_USER_ID_PARAMS, "").replace("\n","");
            SdkLogger.debug("qooUserIdParams getGarveVioUserIdParams: " + qooUserIdParams + "--------length = " + qooUserIdParams.length());
            return qooUserIdParams;
        }
        return "";
    }

    /**
     * Unlike most writers, this takes the context from the caller, so it works before SdkContext
     * holds one. Null arguments leave the stored value untouched.
     */
    public static void saveGarveVioUserIdParams(Context context, String user_id_params) {
        if (context == null || user_id_params == null) return;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_QOO_USER_ID_PARAMS, user_id_params);
        editor.apply();
    }

    /**
     * The flag key is the prefix with the email appended, so each email has its own entry: an
     * email of "x" reads "KEY_BIND_EMAILx". A never-saved email or a missing context reads 0.
     */
    public static int getBindEmailFlag(String email) {
        Context context = SdkContext.getContext();

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getInt(KEY_BIND_EMAIL + email, 0);
        }

        return 0;
    }

    public static void saveBindEmailFlag(String email, int flag) {
        Context context = SdkContext.getContext();
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_BIND_EMAIL + email, flag);
        editor.apply();
    }

    public static int getUrlIndex() {
        Context context = SdkContext.getContext();

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getInt(KEY_URL_INDEX, 0);
        }

        return 0;
    }

    /**
     * Any exception from the preferences is swallowed, so the call never throws and a failed write
     * leaves the old index.
     */
    public static void saveUrlIndex(int currentUrlIndex) {
        try {
            Context context = SdkContext.getContext();
            if (context == null) return;

            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_URL_INDEX, currentUrlIndex);
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null both before SDK initialization and when nothing has been saved.
     */
    public static String getReport() {
        if (!SdkContext.isInitialized()) return null;

        Context context = SdkContext.getContext();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getString("report", null);
        }

        return null;
    }

    public static void saveReport(String report) {
        Context context = SdkContext.getContext();
        if (context == null || report == null) return;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("report", report);
        editor.apply();
    }

    public static String getUrlBak() {
        Context context = SdkContext.getContext();

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_URL_BAK, "");
        }
        return "";
    }

    /**
     * Stores the given string under the backup URL key despite the parameter name; exceptions are
     * swallowed as in saveUrlIndex.
     */
    public static void saveUrlBak(String currentUrlIndex) {
        try {
            Context context = SdkContext.getContext();
            if (context == null) return;

            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_URL_BAK, currentUrlIndex);
            editor.apply();
        } catch (Exception e) {
        }
    }

    public static String getLoginJson() {
        Context context = SdkContext.getContext();

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_LOGIN_JSON, null);
        }
        return null;
    }

    public static void saveLoginJson(Context context, String loginJson) {
        if (context == null || loginJson == null) return;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LOGIN_JSON, loginJson);
        editor.apply();
    }

    public static String getAppJson() {
        Context context = SdkContext.getContext();

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_APP_JSON, null);
        }

        return null;
    }

    public static void saveAppJson(Context context, String appJson) {
        if (context == null || appJson == null) return;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_APP_JSON, appJson);
        editor.apply();
    }

    /**
     * Expects SdkContext.encVersion to hold the current version. When it equals the stored int
     * nothing happens; otherwise cached login data is cleared and the current version is stored.
     * For example, stored 0 and current 2 clears once and saves 2, so the next call with 2 does
     * nothing. A null current version never matches, so every such call clears and stores 0.
     */
    public static void checkEncVersion(Context context) {
        if (context == null) return;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int last = preferences.getInt(KEY_ENC_VERSION, 0);

        if (SdkContext.encVersion != null && last == SdkContext.encVersion) {
            SdkLogger.debug("no f encS");
        } else {
            SdkLogger.debug("clean pref encS: " + last + ", cur = " + SdkContext.encVersion);
            clearLoginData(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_ENC_VERSION, SdkContext.encVersion != null ? SdkContext.encVersion : 0);
            editor.apply();
        }
    }

    /**
     * Before initialization this returns null, but once the SDK is initialized a missing user id
     * reads as the empty string, so callers can tell the two apart.
     */
    public static String getUserId() {
        if (!SdkContext.isInitialized()) return null;

        Context context = SdkContext.getContext();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_USER_ID, "");
        }
        return null;
    }

    public static void saveUserId(Context context, String userId) {
        if (context == null || userId == null) return;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_USER_ID, userId);
        editor.apply();
    }

    public static String getAccessToken() {
        if (!SdkContext.isInitialized()) return null;

        Context context = SdkContext.getContext();

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_ACCESS_TOKEN, null);
        }

        return null;
    }

    public static String getAndroidId() {
        if (!SdkContext.isInitialized()) return null;

        Context context = SdkContext.getContext();

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_ANDROID_ID, "");
        }

        return null;
    }

    /**
     * Skipped entirely before SDK initialization, so an id offered too early is not kept.
     */
    public static void saveAndroidId(String androidId) {
        if (androidId == null) return;

        if (!SdkContext.isInitialized())
            return;

        Context context = SdkContext.getContext();

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_ANDROID_ID, androidId);
            editor.apply();
        }
    }


    /**
     * Unlike getAndroidId, this does not check initialization: a missing key gives the empty
     * string, and only a missing context gives null.
     */
    public static String getAdId() {
        Context context = SdkContext.getContext();

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_AD_ID, "");
        }

        return null;
    }

    public static void saveAdId(Context context, String adID) {
        if (context == null || adID == null) return;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_AD_ID, adID);
        editor.apply();
    }

    /**
     * Always returns a user object. Its fields stay unset when there is no context and are null
     * for keys never saved. The access token is not read here; getAccessToken supplies it.
     */
    public static SdkUser getUser() {
        SdkUser user = new SdkUser();
        Context context = SdkContext.getContext();

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            user.setAppId(preferences.getString(KEY_APP_ID, null));
            user.setUserId(preferences.getString(KEY_USER_ID, null));
            user.setGooglePublicKey(preferences.getString(KEY_GOOGLE_PUBLIC_KEY, null));
        }
        return user;
    }

    /**
     * App id and public key are written as given, and a null string value makes SharedPreferences
     * remove the key. User id and access token are written only when non-null, so saving a user
     * without them keeps the previously stored values.
     */
    public static void saveUser(Context context, SdkUser user) {
        if (context == null || user == null) return;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_APP_ID, user.getAppId());
        if (user.getUserId() != null)
            editor.putString(KEY_USER_ID, user.getUserId());
        editor.putString(KEY_GOOGLE_PUBLIC_KEY, user.getGooglePublicKey());
        if (user.getAccessToken() != null)
            editor.putString(KEY_ACCESS_TOKEN, user.getAccessToken());

        editor.apply();
    }

    /**
     * Only the cached app and login JSON are removed from disk; the stored user id, access token,
     * app id and public key stay. When SdkContext has no context yet, it is initialized from the
     * given one before the session fields below are reset.
     */
    public static void clearLoginData(Context context) {
        removePreferenceKeys(context, new String[]{KEY_APP_JSON, KEY_LOGIN_JSON});

        // getContext() is null when the SDK context is not set yet
        if (SdkContext.getContext() == null) {
            SdkContext.init(context);
        }

        SdkContext.getSession().setAccessToken(null);
        SdkContext.getSession().setUserId(null);
        SdkContext.getSession().setLoginJson(null);
        SdkContext.getSession().setUserName("");
        SdkContext.getSession().setAvatar("");
    }

    /**
     * All removals share one editor and one apply, so they land together; keys that are not
     * present are ignored.
     */
    public static void removePreferenceKeys(Context context, String[] keys) {
        if (context == null) return;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
