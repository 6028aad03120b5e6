package com.garvevio.opensdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.garvevio.opensdk.PrefsStore;
import com.garvevio.opensdk.SdkUser;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.http.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Login against the store and the token checks. A login is two calls: the connection start gives
 * the store account and a login token (for a first login the store's own sign-in, for an
 * auto-login the stored access token), then /payment/auth turns it into this app's user and
 * tokens.
 */
public class TokenVerifier {

    private TokenVerifier() {
    }

    /**
     * 首次登录: a login with the store's current sign-in.
     */
    public static void startLogin(GarveVioCallback callback, Activity activity) {
        connect(activity, null, callback);
    }

    /**
     * 自动登录: a login with the stored access token. When the store no longer accepts it, a first
     * login follows.
     */
    public static void refreshToken(final GarveVioCallback callback, final Activity activity) {
        connect(activity, PrefsStore.getAccessToken(), new GarveVioCallback() {
            @Override
            public void onSuccess(String json) {
                callback.onSuccess(json);
            }

            @Override
            public void onError(String json) {
                SdkLogger.debug("refresh failed: " + json);
                startLogin(callback, activity);
            }
        });
    }

    private static void connect(final Context context, String loginToken, final GarveVioCallback callback) {
        ApiClient.getInstance().startConnection(loginToken, new GarveVioCallback() {
            @Override
            public void onError(String json) {
                callback.onError(json);
            }

            @Override
            public void onSuccess(String result) {
                JSONObject data = dataOf(result);
                if (data == null) {
                    callback.onError(new ResponseThrowable(1001, "parse data error").toString());
                    return;
                }
                SdkUser user = SdkContext.getUser();
                user.setQooUserId(data.optString("user_id"));
                user.setPlayId(data.optString("play_id"));
                SdkContext.garveVioId = data.optLong("app_id");
                PrefsStore.saveAppJson(context, result);
                authorize(context, data.optString("loginToken"), callback);
            }
        });
    }

    private static void authorize(final Context context, String loginToken, final GarveVioCallback callback) {
        ApiClient.getInstance().authPaymentUser(SdkContext.getUser().getQooUserId(), loginToken, new GarveVioCallback() {
            @Override
            public void onError(String json) {
                callback.onError(json);
            }

            @Override
            public void onSuccess(String result) {
                JSONObject data = dataOf(result);
                if (data == null) {
                    callback.onError(new ResponseThrowable(1001, "parse data error").toString());
                    return;
                }
                SdkUser user = SdkContext.getUser();
                user.setUserId(data.optString("user_id"));
                user.setAccessToken(data.optString("access_token"));
                user.setUserToken(data.optString("user_token"));
                user.setIssued(data.optLong("issued"));
                user.setUserName(data.optString("user_name"));
                user.setAvatar(data.optString("avatar"));
                user.setVerified(false);
                user.setLoginJson(result);
                PrefsStore.saveUser(context, user);
                PrefsStore.saveLoginJson(context, result);
                ReportScheduler.getInstance().startCounting();
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Checks the session token with the server (/sync) and marks the user verified.
     */
    public static void verifyToken(final GarveVioCallback callback) {
        ApiClient.getInstance().sync(SdkContext.getUser().getIssued(), new GarveVioCallback() {
            @Override
            public void onError(String json) {
                callback.onError(json);
            }

            @Override
            public void onSuccess(String result) {
                SdkContext.getUser().setVerified(true);
                callback.onSuccess(result);
            }
        });
    }

    /**
     * The licence check of this app for the user. The answer counts only when it carries the
     * store's valid signature and says valid; onSuccess means the check ran, and
     * SdkContext.licenseValid holds its outcome.
     */
    public static void verify(Context context, String userId, String token, final GarveVioCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        String url = UrlUtils.appendParams(SdkConfig.apiBaseUrl + "/api/open-v2/sdk-business/license", params);
        ApiClient.getInstance().fetchWithLocale(url, new GarveVioCallback() {
            @Override
            public void onError(String json) {
                callback.onError(json);
            }

            @Override
            public void onSuccess(String result) {
                JSONObject data = dataOf(result);
                SdkContext.licenseValid = SignatureVerifier.verifyWithCallback(result, null)
                        && data != null && data.optBoolean("valid");
                SdkContext.hadCheckToken = true;
                callback.onSuccess(result);
            }
        });
    }

    /**
     * The store's signed info of one order.
     */
    public static void fetchOrderInfo(GarveVioCallback callback, String orderId) {
        ApiClient.getInstance().fetchPurchase(orderId, callback);
    }

    private static JSONObject dataOf(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            return new JSONObject(result).optJSONObject("data");
        } catch (JSONException e) {
            return null;
        }
    }
}
