/*
 * Routes social actions three ways. Share calls pass straight to AppShareManager. Link and app
 * jumps build Android view or launch intents. The invite-bonus calls post a signed JSON body
 * through Retrofit and report through SolrarenSDKCallback. The chat group and WhatsApp links are
 * held on the singleton and must be set before the open methods can succeed. Both server calls use
 * signedBody to build the request and enqueue to retry and to map replies to data or errors.
 */
package com.solraren.sdk.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.core.info.SolrarenSDKInviteBonusData;
import com.solraren.core.info.SolrarenSDKQQShareData;
import com.solraren.core.info.SolrarenSDKWeChatShareData;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.InviteBonusRequest;
import com.solraren.sdk.social.share.AppShareManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Social features: WeChat and QQ shares (through AppShareManager), invite bonuses, jumps to a
 * social app, and the chat group and WhatsApp links of the online params.
 */
public class SocialManager {

    /**
     * The social apps a game can jump to, opened by their package.
     */
    public enum JumpType {
        /**
         * type is the name used in error messages; packageName is what jumpSocialApp asks the
         * package manager to launch.
         */
        WECHAT("wechat", "com.tencent.mm"),
        QQ("qq", "com.tencent.mobileqq"),
        WEIBO("weibo", "com.sina.weibo"),
        XHS("xiaohongshu", "com.xingin.xhs");

        private final String type;
        private final String packageName;

        JumpType(String type, String packageName) {
            this.type = type;
            this.packageName = packageName;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final SocialManager instance = new SocialManager();

    /**
     * Both links start null, and until a setter supplies a non-blank value the matching open
     * method returns false.
     */
    private String addChatGroupUrl;
    private String whatsAppChatUrl;

    private SocialManager() {
    }

    public static SocialManager getInstance() {
        return instance;
    }

    public void setAddChatGroupUrl(String addChatGroupUrl) {
        this.addChatGroupUrl = addChatGroupUrl;
    }

    public void setWhatsAppChatUrl(String whatsAppChatUrl) {
        this.whatsAppChatUrl = whatsAppChatUrl;
    }

    /**
     * The share config of the online params (invite and share campaigns, WeChat and QQ
     * entrances).
     */
    public void parseAppSharedData(JSONObject appSharedConfig) throws JSONException {
        AppShareManager.getInstance().parseAppSharedData(appSharedConfig);
    }

    public void openShareChat(Context context, String entrance, SolrarenSDKWeChatShareData data, SolrarenSDKCallback<String> callback) {
        AppShareManager.getInstance().openShareChat(context, entrance, data, callback);
    }

    public void openShareQQ(Context context, String entrance, SolrarenSDKQQShareData data, SolrarenSDKCallback<String> callback) {
        AppShareManager.getInstance().openShareQQ(context, entrance, data, callback);
    }

    /**
     * Opens the chat group link; false when there is none or nothing can open it.
     */
    public boolean openJoinChatGroup(Context context) {
        return openUrl(context, addChatGroupUrl);
    }

    /**
     * Opens a WhatsApp chat with the game's contact; false when there is none or nothing can
     * open it.
     */
    public boolean openJoinWhatsappChatting(Context context) {
        return openUrl(context, whatsAppChatUrl);
    }

    private boolean openUrl(Context context, String url) {
        // A null context or a blank link ends here with false, before any intent is built; the
        // scheme is not checked, so any parseable URI is handed to the system.
        if (context == null || StringUtil.isBlank(url)) {
            LogUtil.e("social url is blank");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no app opens " + url);
            return false;
        }
    }

    /**
     * Starts the social app; fails with 105001 when it is not installed.
     */
    public void jumpSocialApp(JumpType jumpType, Activity activity, SolrarenCoreCallback<String> callback) {
        // getLaunchIntentForPackage returns null when no launchable activity of that package is
        // found, and that case is reported as not installed.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(jumpType.packageName);
        if (intent == null) {
            callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient")
                    .setDomainCode(105001)
                    .setDomainMessage(jumpType.getType() + " is not installed")
                    .build());
            return;
        }
        // The app can still be missing when the start is attempted, so the same 105001 code is
        // reused with the exception text as its message.
        try {
            activity.startActivity(intent);
            // Success carries an empty string. callback must be non-null here, since it is called
            // without a check.
            callback.success("");
        } catch (ActivityNotFoundException e) {
            callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient")
                    .setDomainCode(105001)
                    .setDomainMessage(e.toString())
                    .build());
        }
    }

    /**
     * Accepts another player's invite code for the current account; type is the kind of bonus.
     * Success gives the server's data.
     */
    public void acceptInviteBonus(String inviteCode, String type, final SolrarenSDKCallback<String> callback) {
        // Example: inviteCode "AB12" and type "daily" give
        // {"inviteCode":"AB12","type":"daily","timestamp":<seconds>}, after WebUtil.encryptSHA256
        // has processed the object.
        String body = signedBody("inviteCode", inviteCode, "type", type);
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(InviteBonusRequest.class)
                .accept(HeaderManager.getInstance().getHeadersMap(), body);
        // The wrapper only guards against a null caller callback; the server's data string is
        // passed on unparsed.
        enqueue(call, "acceptInviteBonusError", new SolrarenSDKCallback<String>() {
            @Override
            public void success(String data) {
                if (callback != null) {
                    callback.success(data);
                }
            }

            @Override
            public void failure(SolrarenSDKError error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }

    /**
     * The bonuses the current account earned by inviting others.
     */
    public void fetchInviteBonusList(final SolrarenSDKCallback<List<SolrarenSDKInviteBonusData>> callback) {
        String body = signedBody();
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(InviteBonusRequest.class)
                .fetchList(HeaderManager.getInstance().getHeadersMap(), body);
        enqueue(call, "fetchInviteBonusListError", new SolrarenSDKCallback<String>() {
            @Override
            public void success(String data) {
                // A blank data string is read as an empty array, so a success with no data gives
                // an empty list rather than an error.
                List<SolrarenSDKInviteBonusData> list = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(StringUtil.isBlank(data) ? "[]" : data);
                    for (int i = 0; i < array.length(); i++) {
                        list.add(new SolrarenSDKInviteBonusData(array.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    // A malformed array or element goes to this wrapper's own failure, which
                    // forwards code 100008 in the client domain; items parsed before the bad one
                    // are dropped.
                    failure(SolrarenSDKError.newBuilder(100008)
                            .setClientMessage("fetchInviteBonusListError")
                            .setException(e)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                    return;
                }
                if (callback != null) {
                    callback.success(list);
                }
            }

            @Override
            public void failure(SolrarenSDKError error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }

    /**
     * {key, value, ..., timestamp}, signed in place.
     */
    private static String signedBody(String... keyValues) {
        JSONObject object = new JSONObject();
        try {
            // Keys and values come in pairs. The bound i + 1 < length skips a trailing odd key,
            // and with no arguments only the timestamp is written.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                object.put(keyValues[i], keyValues[i + 1]);
            }
            // Whole Unix seconds by integer division, e.g. 1234567 ms becomes 1234.
            object.put("timestamp", System.currentTimeMillis() / 1000);
            // Runs last so it sees every field, the timestamp included.
            WebUtil.encryptSHA256(object);
        } catch (JSONException e) {
            // On a JSON error the partly built object is still returned and sent.
            LogUtil.e("social body error:" + e);
        }
        return object.toString();
    }

    /**
     * Server state 0 gives the data; another state or no reply gives an error in the server
     * domain.
     */
    private static void enqueue(Call<SDKServerResponse> call, final String clientMessage, final SolrarenSDKCallback<String> callback) {
        // Only onFailure and onResponse reach the caller's callback; the helper is handed this
        // callback and 2 as its last argument.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // A transport failure gives code 100010 in the server domain, with the Throwable
                // attached.
                callback.failure(SolrarenSDKError.newBuilder(100010)
                        .setClientMessage(clientMessage)
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .build());
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                SDKServerResponse body = response.body();
                if (body != null && SDKRetrofitHelper.isSucceedState(body.getState())) {
                    callback.success(body.getData());
                    return;
                }
                // Without a body or state, the HTTP status becomes the domain code and the message
                // is empty; e.g. a 502 with no body gives domain code 502.
                callback.failure(SolrarenSDKError.newBuilder(100008)
                        .setClientMessage(clientMessage)
                        .setDomainCode(body == null || body.getState() == null ? response.code() : body.getState().getCode())
                        .setDomainMessage(body == null || body.getState() == null ? "" : body.getState().getMsg())
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .build());
            }

            @Override
            public long onRetryDelay(int tryCount) {
                // Every retry waits 2000 ms, whatever tryCount is.
                return 2000L;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryCount) {

            }
        }, 2);
    }
}
