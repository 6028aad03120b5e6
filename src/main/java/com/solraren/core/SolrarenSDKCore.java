/*
 * Serves as a single shared facade that a game calls for SDK startup, activity lifecycle
 * forwarding, consent, sharing, ratings, web login links and assorted server queries, mostly by
 * delegating to manager singletons or by running command classes through BaseTask.runTask. Startup
 * is a chain started by SDKInit. It registers this instance on the default EventBus, then
 * configCGI resolves a game id header, then showUserConsent runs the consent flow, then CmdSdkinit
 * runs and hasInit becomes true. On Google Play packages, configCGI gets that header by asking
 * Play Billing for a product's currency, posting it to the server and caching the answer. Region,
 * IP, timestamp, activation code, target language and the last logged-config bean live in instance
 * fields that other code sets and reads through plain getters and setters. The social share
 * helpers that work in the background wrap the caller's callback so results come back on the main
 * thread.
 */
package com.solraren.core;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.appsflyer.AppsFlyerLib;
import com.facebook.applinks.AppLinkData;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.valderia.core.ListenerDelegate;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.event_bus.SDKEventBusMsgType;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.attribute.SEAttributeSDK;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.func.open_params.OverseaSDKParams;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppSg;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.io.ReflectUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.addition_event.MarketManager;
import com.solraren.addition_event.ThinkingManager;
import com.solraren.authcore.info.SolrarenSDKInitResult;
import com.solraren.authcore.info.SolrarenSDKRoleInfo;
import com.solraren.core.info.SolrarenSDKConfiguration;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.core.info.SolrarenSDKIPv4Info;
import com.solraren.core.info.SolrarenSDKInviteBonusData;
import com.solraren.core.info.SolrarenSDKInviteShareActivityBean;
import com.solraren.core.info.SolrarenSDKQQShareData;
import com.solraren.core.info.SolrarenSDKWeChatShareData;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.solraren.sdk.base.InternalInitUtil;
import com.solraren.sdk.cloud.CloudFileManager;
import com.solraren.sdk.commond.Info.ActivityConfigurationChangeStartInfo;
import com.solraren.sdk.commond.Info.ActivityResultInfo;
import com.solraren.sdk.commond.Info.AppinitFinishMessage;
import com.solraren.sdk.commond.Info.AppinitInfo;
import com.solraren.sdk.commond.Info.CharacterStartInfo;
import com.solraren.sdk.commond.Info.ExitGameFinishMessage;
import com.solraren.sdk.commond.Info.GetWebLoginLinkFinishMessage;
import com.solraren.sdk.commond.Info.LanguageStartInfo;
import com.solraren.sdk.commond.Info.RoleLoadFinishMessage;
import com.solraren.sdk.commond.Info.SdkinitFinishMessage;
import com.solraren.sdk.commond.Info.SdkinitInfo;
import com.solraren.sdk.commond.task.CmdActivityOnConfigurationChange;
import com.solraren.sdk.commond.task.CmdActivityOnPause;
import com.solraren.sdk.commond.task.CmdActivityOnResume;
import com.solraren.sdk.commond.task.CmdActivityResult;
import com.solraren.sdk.commond.task.CmdAppinit;
import com.solraren.sdk.commond.task.CmdChangLanguage;
import com.solraren.sdk.commond.task.CmdCharacterInfoUpload;
import com.solraren.sdk.commond.task.CmdExitGame;
import com.solraren.sdk.commond.task.CmdFetchIPv4Info;
import com.solraren.sdk.commond.task.CmdGetBanner;
import com.solraren.sdk.commond.task.CmdGetWebLoginLink;
import com.solraren.sdk.commond.task.CmdLoggedConfig;
import com.solraren.sdk.commond.task.CmdReportRoleInfo;
import com.solraren.sdk.commond.task.CmdSdkinit;
import com.solraren.sdk.config.GameConfigManager;
import com.solraren.sdk.config.SDKIPv4InfoManager;
import com.solraren.sdk.config.SubSDKConfigManager;
import com.solraren.sdk.event_bus.SubSDKEventBusMsgType;
import com.solraren.sdk.listener.OnCommonListener;
import com.solraren.sdk.market.rating.RatingManager;
import com.solraren.sdk.market.rating.googleplay.GoogleRating;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.PeaCGICheckRequest;
import com.solraren.sdk.purchase.web.WebViewActivity;
import com.solraren.sdk.rank.RankManager;
import com.solraren.sdk.redeem.RedeemManager;
import com.solraren.sdk.service.LDSDKManager;
import com.solraren.sdk.social.SocialManager;
import com.solraren.sdk.social.share.AppShareManager;
import com.solraren.sdk.social.share.ShareMessageObject;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.solraren.sdk.task.TaskResult;
import com.solraren.sdk.tencent_survey.SurveyInfo;
import com.solraren.sdk.tencent_survey.TencentSurveyManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.RequiresApi;

public class SolrarenSDKCore implements com.IPublic {
    private static final String TAG = "SolrarenSDKCore";

    /**
     * Empty until setRegion is called; getUserRegion falls back to it when the billing currency
     * cannot be mapped to a country, and falls further back to the device locale's country while
     * it is still empty.
     */
    private String region = "";
    private String ip = "";
    /**
     * Captured once, as epoch milliseconds in decimal text, when the singleton is built on the
     * first getInstance call, not at app launch; setTimestamp overwrites it.
     */
    private String timestamp = System.currentTimeMillis() + "";
    private String mActivateCode;
    /**
     * Milliseconds since boot, deep sleep included, taken when the singleton is created;
     * setDeviceBootToNowTime replaces it with a caller-supplied reading.
     */
    private long deviceBootToNowTime = SystemClock.elapsedRealtime();
    private OnGooglePreRegisterListener googlePreRegisterListener;
    /**
     * Last result of getLoggedConfig: set on success, reset to null on failure, exposed through
     * getMloggedConfigBean.
     */
    private CmdLoggedConfig.LoggedConfigBean mloggedConfigBean;
    /**
     * Counts failed CmdReportRoleInfo runs in onRoleLoaded; as an instance field it accumulates
     * across every call on the singleton, and retries are scheduled only while it stays below 3.
     */
    private int loadTimes;
    /**
     * Held weakly so the SDK does not keep the caller's callback alive; if the caller drops its
     * own reference before SDKInit runs the version check, get returns null and the update
     * notification is skipped.
     */
    private WeakReference<AppUpdateSuccessCallback> appUpdateSuccessCallback;
    private String targetLanguage;
    /**
     * Set true only when CmdSdkinit finishes without error; a failed CGI step or a failed init
     * leaves it false.
     */
    private boolean hasInit = false;
    /**
     * Static so it can be reached through getAttConversionListener without the instance, as
     * startAttributeWithNew does; only setAttListener assigns it.
     */
    private static AttConversionListener attConversionListener;
    /**
     * Tracks BillingClients whose setup callback has not yet arrived; the Boolean value is never
     * read, only key presence matters. onBillingSetupFinished removes the entry, so a later
     * disconnect of that client is ignored, while a disconnect before setup takes the fallback
     * path once and removes the entry itself.
     */
    private final Map<BillingClient, Boolean> billingClientContentStateMap = new HashMap<>();

    /**
     * Makes sure the CGI game id is in the request headers before init continues. Packages that
     * are not the Google build succeed immediately without touching headers. Google packages reuse
     * a cached value from preferences when present, otherwise they open a Play Billing connection
     * to read the currency of a fixed one-time product and hand it to requestCGI. Every billing
     * outcome, including setup failure, empty details and missing offer details, still ends in
     * requestCGI, with an empty currency on the failure paths.
     */
    private void configCGI(@NonNull Context context, OnConfigCGIFinishListener listener) {
        //谷歌渠道需要单独设置cgi
        if (!com.valderia.core.utils.app.AppUtils.isWDGooglePackage(context)) {
            listener.onConfigSuccess();
            return;
        }
        // Written by requestCGI after a successful server answer, so normally only the first
        // launch, or one after preferences are cleared, goes through Play Billing.
        String cache_cgi = PreferencesUtil.getString(context, "wd_cache_cgi");
        if (!TextUtils.isEmpty(cache_cgi)) {
            HeaderManager.getInstance().updateGameId(cache_cgi);
            listener.onConfigSuccess();
            return;
        }
        // Play Billing's builder rejects a client without a purchases listener and
        // pending-purchase support, so both are configured even though this client is used only to
        // query product details; the purchase listener is therefore empty.
        BillingClient billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build()).setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

                    }
                }).build();
        // Registered before startConnection so that a disconnect arriving before setup finishes
        // can be told apart from one arriving afterwards.
        billingClientContentStateMap.put(billingClient, false);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.e(TAG, "google pay服务断连");
                // Acts only if setup never finished for this client; removing the entry stops a
                // repeated disconnect callback from issuing a second requestCGI.
                if (billingClientContentStateMap.get(billingClient) != null) {
                    requestCGI(context, "", listener);
                    billingClientContentStateMap.remove(billingClient);
                    billingClient.endConnection();
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                //移除本次记录
                billingClientContentStateMap.remove(billingClient);
                // Only an OK setup goes on to query the product; any other code, for example
                // billing unavailable on a device without the Play Store, goes straight to
                // requestCGI with an empty currency.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    productList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("com.pea.battle.pay6")
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build());
                    QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                    billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                            // Emptiness is checked because an unknown product id can still come
                            // back with an OK code and no details; only the first entry is read
                            // since a single product was requested.
                            if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && !productDetailsResult.getProductDetailsList().isEmpty()) {
                                // getOneTimePurchaseOfferDetails is null for subscription
                                // products, which is why a separate null branch follows.
                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetailsResult.getProductDetailsList().get(0).getOneTimePurchaseOfferDetails();
                                if (oneTimePurchaseOfferDetails != null) {
                                    LogUtil.d(TAG, "获取币种为:" + oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                                    // The value is an ISO 4217 code such as "USD"; endConnection
                                    // follows requestCGI on every branch so the temporary client
                                    // is released whatever the outcome.
                                    requestCGI(context, oneTimePurchaseOfferDetails.getPriceCurrencyCode(), listener);
                                    billingClient.endConnection();
                                } else {
                                    LogUtil.e(TAG, "获取google币种为空");
                                    requestCGI(context, "", listener);
                                    billingClient.endConnection();
                                }
                            } else {
                                LogUtil.e(TAG, "获取google币种失败:" + billingResult);
                                requestCGI(context, "", listener);
                                billingClient.endConnection();
                            }
                        }
                    });
                } else {
                    //连接失败
                    LogUtil.e(TAG, "连接google pay服务失败");
                    requestCGI(context, "", listener);
                    billingClient.endConnection();
                }
            }
        });

    }

    /**
     * Posts the device puid, the Play currency (possibly empty) and the default locale's country
     * to the CGI check endpoint, with a header signature computed over the exact body string. A
     * successful server state caches the returned cgi in preferences and installs it as the game
     * id header; every other outcome is turned into a SolrarenCoreError and passed to
     * onConfigFailed.
     */
    private void requestCGI(Context context, String currency, OnConfigCGIFinishListener listener) {
        // The device-id header is set before the call is built so the signed request already
        // carries it.
        HeaderManager.getInstance().putHeader("device-id", Puid.getPuid(context));
        JSONObject params = new JSONObject();
        try {
            params.put("puid", Puid.getPuid(context));
            params.put("currency", currency);
            // getCountry can be an empty string for a language-only default locale, in which case
            // the server receives an empty region.
            params.put("region", Locale.getDefault().getCountry());
        } catch (Exception e) {
            LogUtil.e("request cgi params error:" + e);
        }
        // The body is serialised once and the same string is both signed and sent, so signature
        // and payload cannot drift apart.
        String body = params.toString();
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getOriginRetrofit().create(PeaCGICheckRequest.class)
                        .checkCGI(HeaderManager.getInstance().getHeaderSign(body), body),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            // HTTP success alone is not enough: the server's own state object must
                            // also report success before the data is parsed.
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                try {
                                    // A missing data payload or a missing cgi key throws here and
                                    // is reported with the server state's code and message, even
                                    // though that state itself was a success.
                                    String cgi = new JSONObject(response.body().getData()).getString("cgi");
                                    PreferencesUtil.putString(context, "wd_cache_cgi", cgi);
                                    HeaderManager.getInstance().updateGameId(cgi);
                                    if (listener != null) {
                                        listener.onConfigSuccess();
                                    }
                                } catch (Exception e) {
                                    if (listener != null) {
                                        SolrarenCoreError error = new SolrarenCoreError.Builder("SolrarenErrorDomainServer")
                                                .setDomainCode(response.body().getState().getCode())
                                                .setDomainMessage(response.body().getState().getMsg())
                                                .build();
                                        listener.onConfigFailed(error);
                                    }
                                }
                            } else if (listener != null) {
                                SolrarenCoreError error = new SolrarenCoreError.Builder("SolrarenErrorDomainServer")
                                        .setDomainCode(-1)
                                        .setDomainMessage(response.toString())
                                        .build();
                                listener.onConfigFailed(error);
                            }
                        } else if (listener != null) {
                            SolrarenCoreError error = new SolrarenCoreError.Builder("SolrarenErrorDomainServer")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(response.toString())
                                    .build();
                            listener.onConfigFailed(error);
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // Transport failures such as timeouts use the system domain rather than
                        // the server domain, always with code -1.
                        if (listener != null) {
                            SolrarenCoreError error = new SolrarenCoreError.Builder("SolrarenErrorDomainSystem")
                                    .setDomainCode(-1)
                                    .setDomainMessage("network error:" + t)
                                    .build();
                            listener.onConfigFailed(error);
                        }
                    }

                    @Override
                    public long onRetryDelay(int retryCount) {
                        return 5000L;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

                    }
                }, 3);
    }

    /**
     * Static shortcut to the same distributor resolution that openRating uses to pick a store.
     */
    @Deprecated
    public static String getAppDistributor(Context context) {
        return SubSDKConfigManager.getInstance()
                .getFinalDistributor(context);
    }

    public static AttConversionListener getAttConversionListener() {
        return attConversionListener;
    }

    /**
     * Opens a short-lived Play Billing connection, queries the one-time product defId and reports
     * its price currency code through listener.onSuccess, for example "EUR". Setup not OK, empty
     * details, no one-time offer, or a disconnect before setup each go to onFailed with a
     * client-domain error and code -1, and each of these paths ends the connection.
     */
    private void getGoogleBillingCurrency(@NonNull Context context, String defId, OnCommonListener listener) {
        BillingClient billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build()).setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

                    }
                }).build();
        // Same presence-only tracking as in configCGI, so only a disconnect before setup reaches
        // the failure branch.
        billingClientContentStateMap.put(billingClient, false);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                //移除本次记录
                billingClientContentStateMap.remove(billingClient);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    productList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(defId)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build());
                    QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                    billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                            // As in configCGI, an OK code with an empty list counts as failure,
                            // and only the first returned product is inspected.
                            if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && !productDetailsResult.getProductDetailsList().isEmpty()) {
                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetailsResult.getProductDetailsList().get(0).getOneTimePurchaseOfferDetails();
                                if (oneTimePurchaseOfferDetails != null) {
                                    LogUtil.d(TAG, "获取币种为:" + oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                                    if (listener != null) {
                                        listener.onSuccess(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                                    }
                                    billingClient.endConnection();
                                } else {
                                    LogUtil.e(TAG, "获取google币种为空");
                                    if (listener != null) {
                                        listener.onFailed(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient")
                                                .setDomainCode(-1)
                                                .setDomainMessage("获取google币种为空")
                                                .build());
                                    }
                                    billingClient.endConnection();
                                }
                            } else {
                                LogUtil.e(TAG, "获取google币种失败:" + billingResult);
                                if (listener != null) {
                                    listener.onFailed(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient")
                                            .setDomainCode(-1)
                                            .setDomainMessage("获取google币种失败")
                                            .build());
                                }
                                billingClient.endConnection();
                            }
                        }
                    });
                } else {
                    //连接失败
                    LogUtil.e(TAG, "连接google pay服务失败");
                    if (listener != null) {
                        listener.onFailed(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient")
                                .setDomainCode(-1)
                                .setDomainMessage("连接google pay服务失败")
                                .build());
                    }
                    billingClient.endConnection();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.e(TAG, "google pay服务断连");
                // A disconnect after setup finished finds no entry and is ignored, so the listener
                // is not called twice for one lookup.
                if (billingClientContentStateMap.get(billingClient) != null) {
                    if (listener != null) {
                        listener.onFailed(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient")
                                .setDomainCode(-1)
                                .setDomainMessage("google pay服务断连")
                                .build());
                    }
                    billingClientContentStateMap.remove(billingClient);
                    billingClient.endConnection();
                }
            }
        });

    }

    /**
     * Returns the one instance held by the Instance holder class.
     */
    public static SolrarenSDKCore getInstance() {
        return SolrarenSDKCore.Instance.instance;
    }

    /**
     * Static wrapper around Puid.getPuid, the same id that requestCGI sends as puid and device-id.
     */
    public static String getPuid(Context context) {
        return Puid.getPuid(context);
    }

    private SolrarenSDKCore() {
    }

    /**
     * Calls the hidden areNotificationsEnabledForPackage on NotificationManager's internal service
     * through reflection. Any reflection failure, such as the method being absent on a given
     * Android build, is treated as notifications enabled.
     */
    private boolean isEnableV26(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Method sService = mNotificationManager.getClass().getDeclaredMethod("getService");
            sService.setAccessible(true);
            Object sINM = sService.invoke(mNotificationManager);
            Method areNotificationsEnabledForPackage = sINM.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, int.class);
            areNotificationsEnabledForPackage.setAccessible(true);
            Boolean canMessage = (Boolean) areNotificationsEnabledForPackage.invoke(sINM, pkg, uid);
            // A null Boolean result throws on unboxing inside the try block and therefore also
            // ends up returning true.
            return canMessage;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Reads the hidden OP_POST_NOTIFICATION constant and asks AppOpsManager.checkOpNoThrow whether
     * that operation is MODE_ALLOWED for this uid and package. Unlike the O and later path, any
     * reflection failure here returns false.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean isEnabledV19(Context context) {
        final String CHECK_OP_NO_THROW = "checkOpNoThrow";
        final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so the object passed to get is ignored by reflection.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Chains configCGI, then showUserConsent, then CmdSdkinit, each step started from the previous
     * step's callback. callback receives failure if the CGI step fails or CmdSdkinit reports an
     * error, otherwise success with an empty SolrarenSDKInitResult. The app-update check further
     * down runs synchronously right after configCGI is started, so it neither waits for nor
     * depends on the asynchronous chain.
     */
    public void SDKInit(@NonNull Context context, SolrarenSDKConfiguration configuration, SolrarenSDKCallback<SolrarenSDKInitResult> callback) {
        // greenrobot EventBus throws if the same subscriber registers twice, so repeated SDKInit
        // calls check first; registering enables handleEventBusMsg, including immediate delivery
        // of an already-posted sticky message.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //获取CGI
        configCGI(context, new OnConfigCGIFinishListener() {
            @Override
            public void onConfigFailed(SolrarenCoreError error) {
                // A CGI failure ends init here: consent and CmdSdkinit never run, hasInit stays
                // false, and the error is rewrapped in the server domain even when it began as a
                // network failure.
                if (callback != null) {
                    SolrarenSDKError e = new SolrarenSDKError.Builder(-1)
                            .setErrorDomain("SolrarenErrorDomainServer")
                            .setDomainCode(error.getDomainCode())
                            .setDomainMessage(error.getDomainMessage())
                            .build();
                    callback.failure(e);
                }
            }

            @Override
            public void onConfigSuccess() {
                showUserConsent(context, new OnUserConsentFinishedListener() {
                    @Override
                    public void OnUserConsentFinished(SolrarenCoreError e) {
                        // The consent error is not inspected, so init proceeds whether the form
                        // succeeded, failed or was skipped; configuration must be non-null because
                        // it is first read here, after CGI and consent complete.
                        BaseTask.runTask(CmdSdkinit.class, new SdkinitInfo(context, configuration.toMapContent()), new BaseTask.FinishListner<SdkinitFinishMessage>() {
                            @Override
                            public void onFinish(TaskResult<SdkinitFinishMessage> taskResult) {
                                if (taskResult.isError()) {
                                    LogUtil.e("testLog sdkinit error:" + taskResult.getErrorResult());
                                    if (callback != null) {
                                        callback.failure(taskResult.getErrorResult());
                                    }
                                } else {
                                    LogUtil.i("testLog sdkinit finish:" + taskResult.getFinishResult().getMsg());
                                    hasInit = true;
                                    if (callback != null) {
                                        callback.success(new SolrarenSDKInitResult());
                                    }
                                }
                            }
                        });
                    }
                });

            }
        });

        //判断appUpdate
        int curAppVer = PackageUtil.getAppVersionCode(context);
        // A stored value of 0 means no version was saved yet, so a fresh install never counts as
        // an update. For example, stored 41 and current 42 logs package_update_success with
        // version 42 and fires the callback, while an equal or lower current version does nothing.
        int lastVersion = PreferencesUtil.getInt(context, "last_app_version", 0);
        if (lastVersion > 0 && curAppVer > lastVersion) {
            //app进行过更新
            String method = PreferencesUtil.getString(context, "cache_update_method");
            // The update method is read from preferences and logged exactly as stored, alongside
            // the new version code.
            LogUtil.d("package_update_success:" + curAppVer + "---method:" + method);
            SolrarenSDKEvents.logCustomEvent("package_update_success", new HashMap<String, Object>() {
                {
                    put("version", curAppVer);
                    put("method", method);
                }
            });
            if (appUpdateSuccessCallback != null && appUpdateSuccessCallback.get() != null) {
                appUpdateSuccessCallback.get().updateSuccess();
            }
        }
        // Written on every call, downgrades included, so the next comparison is made against this
        // run's version.
        PreferencesUtil.putInt(context, "last_app_version", curAppVer);
    }


    public void acceptInviteBonus(String inviteCode, String type, SolrarenSDKCallback<String> callback) {
        SocialManager.getInstance().acceptInviteBonus(inviteCode, type, callback);
    }

    /**
     * Runs CmdAppinit with a fixed tag string; the outcome is only logged, so callers get no
     * signal of failure.
     */
    public void appInit(@NonNull Context context) {
        BaseTask.runTask(CmdAppinit.class, new AppinitInfo(context, "CmdAppinit0"), new BaseTask.FinishListner<AppinitFinishMessage>() {
            @Override
            public void onFinish(TaskResult<AppinitFinishMessage> taskResult) {
                if (taskResult.isError()) {
                    LogUtil.e("testLog appinit error:" + taskResult.getErrorResult().getClientMessage());
                } else {
                    LogUtil.i("testLog appinit finish:" + taskResult.getFinishResult().getMsg());
                }
            }

        });
    }

    /**
     * For an attachBaseContext override: returns the context produced by
     * CmdChangLanguage.fixLocaleToContext, passing false for the main-process flag; the next
     * overload lets the caller supply that flag.
     */
    public Context attachBaseContext(Context context) {
        LogUtil.d("SolrarenSDKCore---attachBaseContext");
        return CmdChangLanguage.fixLocaleToContext(context, false);
    }

    public Context attachBaseContext(Context context, boolean isMainProcess) {
        LogUtil.d("SolrarenSDKCore---attachBaseContext");
        return CmdChangLanguage.fixLocaleToContext(context, isMainProcess);
    }

    /**
     * True only when UMP reports the privacy options entry point as REQUIRED, which is the
     * condition under which showPrivacyOptionsForm has something to show.
     */
    public boolean canShowPrivacyOptionsForm(Context context) {
        return UserMessagingPlatform.getConsentInformation(context).getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Success always passes the literal "success" rather than the task's own message.
     */
    public void exitGame(Context context, SolrarenSDKCallback<String> callback) {
        BaseTask.runTask(CmdExitGame.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<ExitGameFinishMessage>() {
            @Override
            public void onFinish(TaskResult<ExitGameFinishMessage> taskResult) {
                if (taskResult.isError()) {
                    LogUtil.e("testLog exitGame error:" + taskResult.getErrorResult());
                    if (callback != null) {
                        callback.failure(taskResult.getErrorResult());
                    }
                } else {
                    LogUtil.e("testLog exitGame finish:" + taskResult.getFinishResult().getMsg());
                    if (callback != null) {
                        callback.success("success");
                    }
                }
            }

        });
    }

    /**
     * Results come straight from SDKIPv4InfoManager; the null checks tolerate a null callback
     * despite the NonNull annotation.
     */
    public void fetchIPv4Info(@NonNull SolrarenSDKCallback<SolrarenSDKIPv4Info> callback) {
        SDKIPv4InfoManager.getInstance().launchFetchIPv4Info(new CmdFetchIPv4Info.OnFetchIPv4InfoCallback() {
            @Override
            public void onFail(SolrarenSDKError solrarenSDKError) {
                if (callback != null) {
                    callback.failure(solrarenSDKError);
                }
            }

            @Override
            public void onSuccess(SolrarenSDKIPv4Info solrarenSDKIPv4Info) {
                if (callback != null) {
                    callback.success(solrarenSDKIPv4Info);
                }
            }
        });
    }

    public void fetchInviteBonusList(SolrarenSDKCallback<List<SolrarenSDKInviteBonusData>> callback) {
        SocialManager.getInstance().fetchInviteBonusList(callback);
    }

    public void fetchRanking(@NonNull String idKey, int pageNum, int pageSize, SolrarenSDKCallback<String> callback) {
        RankManager.getInstance().getRankQuery(idKey, pageNum, pageSize, callback);
    }

    /**
     * Encrypts the AppSg S1 value with AESUtil under a fixed key and returns the encoded text; if
     * encryption throws, the unencrypted value is returned, so callers may receive either form.
     */
    public String getAsg1(@NonNull Context context) {
        String s1confuse = new AppSg().getS1(context);
        try {
            String aesUss = AESUtil.encryptAesEcbP5_128_Base64("REPLACE_WITH_KEY", s1confuse);
            return aesUss;
        } catch (Exception e) {
            e.printStackTrace();
            return s1confuse;
        }
    }

    /**
     * Same scheme as getAsg1 applied to the S2 value, with the same fallback to the unencrypted
     * value on failure.
     */
    public String getAsg2(@NonNull Context context) {
        String s2confuse = new AppSg().getS2(context);
        try {
            String aesUss = AESUtil.encryptAesEcbP5_128_Base64("REPLACE_WITH_KEY", s2confuse);
            return aesUss;
        } catch (Exception e) {
            e.printStackTrace();
            return s2confuse;
        }
    }

    /**
     * Same scheme applied to the M5 value from AppSg, again returning the unencrypted value if
     * encryption throws.
     */
    public String getAsg5(@NonNull Context context) {
        String s5confuse = new AppSg().getM5(context);
        try {
            String aesUss = AESUtil.encryptAesEcbP5_128_Base64("REPLACE_WITH_KEY", s5confuse);
            return aesUss;
        } catch (Exception e) {
            e.printStackTrace();
            return s5confuse;
        }
    }

    public void getCloudFile(@NonNull String fileId, SolrarenSDKCallback<String> callback) {
        CloudFileManager.getInstance().getCloudFile(fileId, callback);
    }

    /**
     * A null survey or a null completed list is reported as success with an empty list, so
     * listeners see onGetCompleteFailed only when the survey request itself fails.
     */
    public void getCompleteSurveyList(OnGetCompleteSurveyListener listener) {
        TencentSurveyManager.getInstance().requestSurvey(new TencentSurveyManager.OnRequestCallback() {
            @Override
            public void onSuccess(SurveyInfo surveyInfo) {
                // Without a listener the result is simply dropped.
                if (null == listener) {
                    return;
                }
                if (null == surveyInfo) {
                    listener.onGetCompleteSuccess(new ArrayList<>());
                    return;
                }
                List<SurveyInfo.CompleteInfo> list = surveyInfo.getCompletedList();
                if (null == list) {
                    listener.onGetCompleteSuccess(new ArrayList<>());
                    return;
                }
                listener.onGetCompleteSuccess(list);
            }

            @Override
            public void onFailed(SolrarenCoreError error) {
                if (null != listener) {
                    listener.onGetCompleteFailed(error);
                }
            }
        });
    }

    public long getDeviceBootToNowTime() {
        return deviceBootToNowTime;
    }

    /**
     * Reads game_id from SubSDKConfigManager's configuration, not the CGI value that requestCGI
     * installs in the request headers.
     */
    public String getGameId(Context context) {
        return SubSDKConfigManager.getInstance().getStringConfig("game_id", context);
    }

    /**
     * Picks one entry of the online group_qr_code array at random and returns it as JSON text. A
     * missing key, an empty array or a malformed entry gives an empty string.
     */
    public String getGroupQRCode() {
        JSONObject jsonObject = OnlineParams.getInstance().getSdkParamsJson();
        String qrcodeInfo = "";
        if (jsonObject.has("group_qr_code")) {
            try {
                JSONArray group_qr_code = jsonObject.getJSONArray("group_qr_code");
                if (group_qr_code.length() > 0) {
                    // nextInt(n) yields 0 to n-1, so with three entries any of indexes 0, 1 or 2
                    // is chosen with equal chance on each call.
                    int index = new Random().nextInt(group_qr_code.length());
                    qrcodeInfo = group_qr_code.getJSONObject(index).toString();
                }
            } catch (JSONException e) {
            }
        }
        return qrcodeInfo;
    }

    public SolrarenSDKInviteShareActivityBean getInviteShareActivity(@NonNull SolrarenSDKInviteShareActivityBean.ActivityType type) {
        return AppShareManager.getInstance().getInviteShareActivity(type);
    }

    public String getIp() {
        return ip;
    }

    /**
     * Overload with an activity but no character data; passing the activity lets a successful
     * result open the top-up UI.
     */
    public void getLoggedConfig(
            @NonNull final Activity activity,
            @NonNull final SolrarenCoreCallback<CmdLoggedConfig.LoggedConfigBean> callback) {
        getLoggedConfig(activity, null, null, 0, callback);
    }

    /**
     * Deprecated form passes no activity, so a successful result never posts the top-up UI.
     */
    @Deprecated
    public void getLoggedConfig(String characterId, String serverId, int level,
                                @NonNull SolrarenCoreCallback<CmdLoggedConfig.LoggedConfigBean> callback) {
        getLoggedConfig(null, characterId, serverId, level, callback);
    }

    /**
     * Character fields are set only if at least one of characterId, serverId or level carries a
     * value: (null, "", 0) leaves them unset, while (null, null, 5) sets all three, two of them
     * null. The result is cached in mloggedConfigBean before callback runs, so
     * getMloggedConfigBean already reflects it inside the callback.
     */
    public void getLoggedConfig(Activity activity, String characterId, String serverId, int level,
                                @NonNull SolrarenCoreCallback<CmdLoggedConfig.LoggedConfigBean> callback) {
        // Built from the application context in ApplicationContextHolder rather than from the
        // activity, which may be null.
        CharacterStartInfo startInfo = new CharacterStartInfo(ApplicationContextHolder.get());
        if (!StringUtil.isBlank(characterId) || !StringUtil.isBlank(serverId) || level != 0) {
            startInfo.setCharacterId(characterId);
            startInfo.setServerId(serverId);
            startInfo.setCharacterLevel(level);
        }
        new CmdLoggedConfig().getLoggedConfig(startInfo, new SolrarenCoreCallback<CmdLoggedConfig.LoggedConfigBean>() {
            @Override
            public void success(CmdLoggedConfig.LoggedConfigBean loggedConfigBean) {
                mloggedConfigBean = loggedConfigBean;
                callback.success(loggedConfigBean);
                SolrarenSDKEvents.logCustomEvent("getWebLoginButtonSucc", null);
                // SHOW_TOPUP_UI is posted only with both a non-null bean and a non-null activity;
                // its dismiss listener ignores the message it receives.
                if (mloggedConfigBean != null && activity != null) {
                    EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_TOPUP_UI,
                            new SDKEventBusActivity(activity, new SDKUIDismissListener() {
                                @Override
                                public void onDismiss(String message) {

                                }
                            })));
                }
            }

            @Override
            public void failure(SolrarenCoreError error) {
                // Clearing on failure keeps a stale bean from outliving a failed refresh.
                mloggedConfigBean = null;
                callback.failure(error);
                SolrarenSDKEvents.logCustomEvent("getWebLoginButtonFail", new HashMap<String, Object>() {
                    {
                        put("error_code", error.getDomainCode());
                        put("error_msg", error.getDomainMessage());
                    }
                });
            }
        });
    }

    public CmdLoggedConfig.LoggedConfigBean getMloggedConfigBean() {
        return mloggedConfigBean;
    }

    public void getRedeemData(String roleId, RedeemManager.RedeemListener listener) {
        RedeemManager.getInstance().getRedeem(roleId, listener);
    }

    public String getRegion() {
        return region;
    }

    public String getSdkInfoByJson(Context context) {
        return SubSDKConfigManager.getInstance().getOriginSDKInfoByJson(context);
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Reports the user's country through onSuccess on every path that reaches the listener; lookup
     * failures fall back to stored or locale values instead of calling onFailed.
     */
    public void getUserRegion(@NonNull Context context, OnCommonListener listener) {
        /*
            1、先根据game提供的商品拉起地区
            2、如果game提供的id拉起失败或者失败，那么使用命令参数的商品id进行拉起
            备注：设置的商品id必须为一次性商品类型
         */

        String default_product_id = SDKConfigManager.getInstance().getStringConfig("default_product_id", context, "");
        //商品id优先使用SDK配置中的id，再使用在线参数中的id
        String online_default_id = OverseaSDKParams.getInstance().getDefault_product_id();
        // The SDK configuration's product id wins; the online parameter id is used only when the
        // configuration value is empty.
        if (TextUtils.isEmpty(default_product_id)) {
            default_product_id = online_default_id;
        }
        // Effectively-final copy needed by the anonymous listener, which compares it with the
        // online id to decide whether a second lookup is worthwhile.
        String finalDefault_product_id = default_product_id;
        getGoogleBillingCurrency(context, default_product_id, new OnCommonListener() {
            @Override
            public void onSuccess(String str) {
                // Scans every installed locale for one whose currency code equals the billing
                // currency: "JPY" finds a Japanese locale and yields "JP". For currencies shared
                // by several countries, such as "EUR", the first matching locale in the platform's
                // list wins, so the country may not be the user's own.
                Locale[] availableLocales = Locale.getAvailableLocales();
                Locale local = null;
                for (Locale lo : availableLocales) {
                    // Currency.getInstance throws for locales without a country, such as
                    // language-only ones; those are skipped.
                    try {
                        Currency currency = Currency.getInstance(lo);
                        String countryCode = currency.getCurrencyCode();
                        if (countryCode.equals(str)) {
                            local = lo;
                            break;
                        }
                    } catch (Exception ignored) {
                    }
                }
                LogUtil.d(TAG, "当前local为:" + local);
                if (listener != null) {
                    // Without a matching locale the stored region is used, and when that is empty
                    // too, the device locale's country.
                    if (local != null) {
                        listener.onSuccess(local.getCountry());
                    } else {
                        String region = getRegion();
                        if (TextUtils.isEmpty(region)) {
                            listener.onSuccess(Locale.getDefault().getCountry());
                        } else {
                            listener.onSuccess(region);
                        }
                    }
                }
            }

            // A second lookup is made only when the online id exists and differs from the id just
            // tried. Otherwise the region falls back exactly as in the success path and is still
            // delivered through onSuccess.
            @Override
            public void onFailed(SolrarenCoreError solrarenCoreError) {
                //检测一下在线声明的商品与设置的商品是否一样，不一样时候拉起，防止重复拉起
                if (TextUtils.isEmpty(online_default_id) || online_default_id.equals(finalDefault_product_id)) {
                    if (listener != null) {
                        String region = getRegion();
                        if (TextUtils.isEmpty(region)) {
                            listener.onSuccess(Locale.getDefault().getCountry());
                        } else {
                            listener.onSuccess(region);
                        }
                    }
                    return;
                }
                // Passing this same listener routes the second lookup's success and failure
                // through the handlers above.
                getGoogleBillingCurrency(context, online_default_id, this);
            }
        });
    }

    @Deprecated
    public String getVersionCodeUtil(Context context) {
        return String.valueOf(AppUtils.getVersionCode(context));
    }

    @Deprecated
    public String getVersionNameUtil(@NonNull Context context) {
        return AppUtils.getVersionName(context);
    }

    public String getmActivateCode() {
        return mActivateCode;
    }

    /**
     * Runs on the main thread; as a sticky subscriber it also receives the latest sticky
     * SDKEventBusMsgInfo at the moment SDKInit registers. Only NOTIFY_PRE_GOOGLE_REGISTER_USER is
     * acted on, and a listener set after that message was delivered is not called for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleEventBusMsg(SDKEventBusMsgInfo msgInfo) {
        if (msgInfo == null) {
            return;
        }
        if (msgInfo.getMsgType() == SubSDKEventBusMsgType.NOTIFY_PRE_GOOGLE_REGISTER_USER) {
            LogUtil.i(TAG, "收到google预注册回调");
            if (googlePreRegisterListener != null) {
                googlePreRegisterListener.onPreRegister();
            }
        }
    }

    /**
     * 云控板块相关展示
     *
     * @param characterId 角色ID
     * @param serverId    服务器ID
     * @param level       账号等级
     * @param callback    回调
     */
    @Deprecated
    public void isBannerShow(
            @NonNull Context context,
            String characterId,
            String serverId,
            int level,
            @NonNull SolrarenCoreCallback<Boolean> callback) {
        CharacterStartInfo startInfo = new CharacterStartInfo(context);
        //如果上传了角色信息，则提交到服务器，方便后续动态配置BANNER
        if (!StringUtil.isBlank(characterId) || !StringUtil.isBlank(serverId) || level != 0) {
            startInfo.setCharacterId(characterId);
            startInfo.setCharacterLevel(level);
            startInfo.setServerId(serverId);
        }
        // Both isBannerShow and isShowAd run CmdGetBanner; this one attaches character data when
        // any is given, while isShowAd attaches only a scene.
        BaseTask.runTask(CmdGetBanner.class, startInfo, new BaseTask.FinishListner<Boolean>() {
            @Override
            public void onFinish(TaskResult<Boolean> taskResult) {
                if (taskResult.isError()) {
                    callback.failure(taskResult.getSolrarenCoreError());
                } else {
                    callback.success(taskResult.getFinishResult());
                }
            }

        });
    }

    public boolean isHasInit() {
        return hasInit;
    }

    /**
     * 查看是否有广告可展现
     */
    public void isShowAd(Context context, String cpScene, SolrarenCoreCallback<Boolean> callback) {
        // No character data is attached here; cpScene is the only input that distinguishes the
        // query.
        CharacterStartInfo startInfo = new CharacterStartInfo(context);
        startInfo.setCpScene(cpScene);
        BaseTask.runTask(CmdGetBanner.class, startInfo, new BaseTask.FinishListner<Boolean>() {
            @Override
            public void onFinish(TaskResult<Boolean> taskResult) {
                if (taskResult.isError()) {
                    callback.failure(taskResult.getSolrarenCoreError());
                } else {
                    callback.success(taskResult.getFinishResult());
                }
            }

        });
    }

    /**
     * Chooses the reflection check on O and later, the AppOps check below; on reflection failure
     * the two paths disagree, returning true and false respectively.
     */
    @Deprecated
    public boolean isUserNotificationEnable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return isEnableV26(context);
        } else {
            return isEnabledV19(context);
        }
    }

    /**
     * Logs social_jump_result for both outcomes before forwarding them; on success the caller
     * receives an empty string instead of the manager's value.
     */
    public void jumpSocialApp(SocialManager.JumpType jumpType, Activity activity, SolrarenCoreCallback<String> callback) {
        SocialManager.getInstance().jumpSocialApp(jumpType, activity, new SolrarenCoreCallback<String>() {
            @Override
            public void success(String s) {
                SolrarenSDKEvents.logCustomEvent("social_jump_result", new HashMap() {
                    {
                        put("type", jumpType.getType());
                        put("is_success", true);
                    }
                });
                if (callback != null) {
                    callback.success("");
                }
            }

            @Override
            public void failure(SolrarenCoreError error) {
                SolrarenSDKEvents.logCustomEvent("social_jump_result", new HashMap() {
                    {
                        put("type", jumpType.getType());
                        put("is_success", false);
                        put("errorCode", error.getDomainCode());
                        put("errMsg", error.getDomainMessage());
                    }
                });
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }

    public void logThinkingEvent(String eventName, Map<String, Object> properties) {
        ThinkingManager.sendNormalCustomEvent(eventName, properties);
    }

    public void onActivityBackPressed(Activity activity) {
        LogUtil.d("onActivityBackPressed:" + activity);
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        LogUtil.d("SolrarenSDKCore---onActivityCreate:" + activity);
    }

    /**
     * Unregisters the AppsFlyer conversion listener only when an appsflyer_dev_key is configured,
     * then lets the share manager and base-view helper release per-activity resources;
     * LDSDKManager is notified only for packages it recognises.
     */
    public void onActivityDestroy(Activity activity) {
        LogUtil.d("onActivityDestroy:" + activity);
        if (!StringUtil.isBlank(SubSDKConfigManager.getInstance().getStringConfig("appsflyer_dev_key", activity))) {
            AppsFlyerLib.getInstance().unregisterConversionListener();
        }
        AppShareManager.getInstance().onDestroy(activity);
        // 如果是基类的启动，退出时需要进行释放吐司窗口
        ReflectUtil.getBaseViewActivityDestroyed(activity);

        if (LDSDKManager.getInstance().isLDPackage(AppUtils.getApp())) {
            LDSDKManager.getInstance().onActivityDestroy(activity);
        }
    }

    public void onActivityNewIntent(Activity activity, Intent intent) {

    }

    public void onActivityPause(Activity activity) {
        LogUtil.d("onActivityPause:" + activity);
        // Fire-and-forget: the null finish listener means the pause task's outcome is never
        // observed; the resume, result and configuration-change handlers below follow the same
        // pattern.
        BaseTask.runTask(CmdActivityOnPause.class, new BaseTaskStartInfo(activity), null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult:" + activity + "--requestCode:" + requestCode + "---resultCode:" + resultCode);
        ActivityResultInfo info = new ActivityResultInfo(activity);
        info.setRequestCode(requestCode);
        info.setResultCode(resultCode);
        info.setData(data);
        BaseTask.runTask(CmdActivityResult.class, info, null);
    }

    public void onActivityResume(Activity activity) {
        LogUtil.d("onActivityResume:" + activity);
        BaseTask.runTask(CmdActivityOnResume.class, new BaseTaskStartInfo(activity), null);
    }

    public void onActivityRestart(Activity activity) {

    }

    public void onActivityStart(Activity activity) {
        LogUtil.d("onActivityStart:" + activity);
    }

    public void onActivityStop(Activity activity) {
        LogUtil.d("onActivityStop:" + activity);
    }

    public void onConfigurationChanged(@NonNull Activity activity, @NonNull Configuration newConfig) {
        LogUtil.d("onConfigurationChanged:" + newConfig.toString());
        BaseTask.runTask(CmdActivityOnConfigurationChange.class, new ActivityConfigurationChangeStartInfo(activity, newConfig), null);
    }

    /**
     * Reports role info through CmdReportRoleInfo and retries after 3 seconds on failure. Because
     * loadTimes is an instance field, failures from all calls count together: the first makes it 1
     * and schedules a retry, the second makes it 2 and retries, the third makes it 3 and no more
     * retries are scheduled.
     */
    public void onRoleLoaded(SolrarenSDKRoleInfo roleInfo) {
        BaseTask.runTask(CmdReportRoleInfo.class, roleInfo, new BaseTask.FinishListner<RoleLoadFinishMessage>() {
            @Override
            public void onFinish(TaskResult<RoleLoadFinishMessage> taskResult) {
                if (taskResult.isError()) {
                    LogUtil.e("testLog onRoleLoaded error:" + taskResult.getErrorResult());
                    loadTimes++;
                    if (loadTimes < 3) {
                        //3秒后进行重试
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRoleLoaded(roleInfo);
                            }
                        }, 3000);
                    }
                } else {
                    LogUtil.e("testLog onRoleLoaded finish:" + taskResult.getFinishResult().getMsg());
                }
            }

        });
    }

    @Deprecated
    public boolean openJoinChatGroup(Context context) {
        return SocialManager.getInstance().openJoinChatGroup(context);
    }

    /**
     * 拉起联系客服whats app
     */
    @Deprecated
    public boolean openJoinWhatsappChatting(Context context) {
        return SocialManager.getInstance().openJoinWhatsappChatting(context);
    }

    /**
     * context must be an Activity because it is cast for the event payload; listener.success fires
     * on dismissal whatever message the dismissal carries.
     */
    public void openLoginNoticeDialog(Context context, ListenerDelegate.NoticeListener listener) {
        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.LOGIN_NOTICE,
                new SDKEventBusActivity((Activity) context, new SDKUIDismissListener() {
                    @Override
                    public void onDismiss(String message) {
                        if (listener != null) {
                            listener.success();
                        }
                    }
                })));
    }

    public boolean openQuestionnairePage(Context context) {
        return TencentSurveyManager.getInstance().openSurveyPage(context);
    }

    public boolean openRating(@NonNull Context context, String distributor) {
        return RatingManager.openRating(context, distributor);
    }

    /**
     * Maps the resolved distributor to a store key by lower-cased substring match. A distributor
     * containing "google" in any case gets GOOGLEPLAY, one matching the first check gets that
     * check's key, and anything else, a null distributor included, gets the default key on the
     * last line.
     */
    public boolean openRating(Context context) {
        String distributor = SubSDKConfigManager.getInstance().getFinalDistributor(context);
        if (distributor != null) {
            if (distributor.toLowerCase().contains("huawei")) {
                return openRating(context, "HUAWEI");
            } else if (distributor.toLowerCase().contains("google")) {
                return openRating(context, "GOOGLEPLAY");
            }
        }
        return openRating(context, "TAPTAP");
    }

    public boolean openRatingView(Context context) {
        return GoogleRating.openRatingView(context);
    }

    /**
     * 分享功能
     */
    public void openShareFacebook(Activity context, ShareMessageObject shareMessageObject, SolrarenCoreCallback<String> callback) {
        // This and the next two share methods move the call onto the main thread and pass callback
        // through unchanged, unlike the later share methods that run in the background and wrap
        // the callback.
        ThreadUtil.runOnMainThread(() -> AppShareManager.getInstance().openShareFacebook(context, callback, shareMessageObject));
    }

    public void openShareInstagram(Activity context, ShareMessageObject shareMessageObject, SolrarenCoreCallback<String> callback) {
        ThreadUtil.runOnMainThread(() -> AppShareManager.getInstance().openShareInstagram(context, callback, shareMessageObject));
    }

    public void openShareLine(Activity context, ShareMessageObject shareMessageObject, SolrarenCoreCallback<String> callback) {
        ThreadUtil.runOnMainThread(() -> AppShareManager.getInstance().openShareLine(context, callback, shareMessageObject));
    }

    /**
     * Runs the share on a background thread and wraps callback so that both outcomes are delivered
     * on the main thread; success always carries "success" rather than the manager's string.
     */
    public void openShareToQQ(Context context, String theme, SolrarenSDKQQShareData shareData, SolrarenSDKCallback<String> callback) {
        SolrarenSDKCallback shareToQQCallback = new SolrarenSDKCallback<String>() {
            @Override
            public void failure(SolrarenSDKError error) {
                LogUtil.e("qq sharing failed:" + error);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.failure(error);
                        }
                    }
                });
            }

            @Override
            public void success(String s) {
                LogUtil.e("qq sharing success");
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.success("success");
                        }
                    }
                });
            }
        };
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                SocialManager.getInstance().openShareQQ(context, theme, shareData, shareToQQCallback);
            }
        });
    }

    /**
     * Same background run, main-thread delivery and result rewriting as the previous method.
     */
    public void openShareToWeChat(Context context, String theme, SolrarenSDKWeChatShareData shareData, SolrarenSDKCallback<String> callback) {
        SolrarenSDKCallback shareToWeChatCallback = new SolrarenSDKCallback<String>() {
            @Override
            public void failure(SolrarenSDKError error) {
                LogUtil.e("wechat sharing failed:" + error);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.failure(error);
                        }
                    }
                });
            }

            @Override
            public void success(String s) {
                LogUtil.e("wechat sharing success");
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.success("success");
                        }
                    }
                });
            }
        };
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                SocialManager.getInstance().openShareChat(context, theme, shareData, shareToWeChatCallback);
            }
        });
    }

    /**
     * Parameter order differs from the sibling share methods: callback comes before
     * shareMessageObject here, and the wrapper forwards results on the main thread.
     */
    public void openShareWeibo(@NonNull Activity context, SolrarenCoreCallback<String> callback, ShareMessageObject shareMessageObject) {
        SolrarenCoreCallback shareWeibo = new SolrarenCoreCallback<String>() {
            @Override
            public void success(String s) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.success("success");
                        }
                    }
                });
            }

            @Override
            public void failure(SolrarenCoreError error) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.failure(error);
                        }
                    }
                });
            }
        };
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                AppShareManager.getInstance().openShareWeibo(context, shareWeibo, shareMessageObject);
            }
        });
    }

    /**
     * Same pattern again; AppShareManager.openShareXHS takes the message before the wrapped
     * callback.
     */
    public void openShareXHS(@NonNull Activity context, ShareMessageObject shareMessageObject, SolrarenCoreCallback<String> callback) {
        SolrarenCoreCallback shareXHS = new SolrarenCoreCallback<String>() {
            @Override
            public void success(String s) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.success("success");
                        }
                    }
                });
            }

            @Override
            public void failure(SolrarenCoreError error) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.failure(error);
                        }
                    }
                });
            }
        };
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                AppShareManager.getInstance().openShareXHS(context, shareMessageObject, shareXHS);
            }
        });
    }

    /**
     * Tries the app notification settings screen, supplying the package under the O and later
     * extras or under the older app_package and app_uid keys depending on API level.
     */
    @Deprecated
    public void openSystemNotificationSetting(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            } else {
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If the first screen cannot be started, for example ActivityNotFoundException on a
            // device without it, the generic app details page for this package is opened instead.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    public void openUpdateNoticeDialog(Context context) {
        // Fire-and-forget post carrying the raw context; nothing comes back to the caller from
        // here.
        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.CHECK_UPDATE_FOR_GAME, context));
    }

    public void saveCloudFile(String fileId, int fileOccupy, String fileContent, SolrarenSDKCallback callback) {
        CloudFileManager.getInstance().saveCloudFile(fileId, fileOccupy, fileContent, callback);
    }

    public void setAnalyzeFlow(String analyzeFlow) {
        CoreUrlManager.setAnalyzeFlow(analyzeFlow);
    }

    public void setAnalyzeHost(String analyzeHost) {
        CoreUrlManager.setAnalyzeHost(analyzeHost);
    }

    /**
     * app是否进行过更新，监听后，在调用SDKInit后有效
     */
    public void setAppUpdateSuccessCallback(AppUpdateSuccessCallback cb) {
        // Must be set before SDKInit, because the version comparison runs inside SDKInit and
        // stores the new version at once, so a later SDKInit in the same version finds nothing to
        // report.
        appUpdateSuccessCallback = new WeakReference<>(cb);
    }

    public void setAttHost(String host) {
        CoreUrlManager.setATTHost(host);
    }

    public void setCustomerUrl(String customerUrl) {
        SdkUrlManager.setHost_customer(customerUrl);
    }

    /**
     * 是否是测试模式，true:是测试模式，不使用外网url
     */
    public void setDebug(boolean isTest) {
        // Switches the host selection in both URL managers; only true also lowers LogUtil's level
        // to 0, so passing false leaves the log level as it was.
        CoreUrlManager.reSetHost(isTest);
        SdkUrlManager.setDebugHost(isTest);
        if (isTest) {
            LogUtil.e("Solraren SDK open log");
            LogUtil.setLevel(0);
        }
    }

    /**
     * @param deviceBootToNowTime 最新的deviceBootToNowTime
     */
    public void setDeviceBootToNowTime(long deviceBootToNowTime) {
        // Overwrites the value taken at singleton creation; no conversion or validation is
        // applied.
        this.deviceBootToNowTime = deviceBootToNowTime;
    }

    public void setGameUserID(Context context, String gameUserId) {
        GameConfigManager.getInstance().setRoleId(context, gameUserId);
    }

    /**
     * Read by handleEventBusMsg; set it before SDKInit so a sticky pre-register message delivered
     * at registration finds a listener.
     */
    public void setGooglePreRegisterListener(OnGooglePreRegisterListener googlePreRegisterListener) {
        this.googlePreRegisterListener = googlePreRegisterListener;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Stores a wrapper rather than the listener itself, so getAttConversionListener is non-null
     * after any call, and a null listener turns delivery into a no-op.
     */
    public static void setAttListener(AttConversionListener listener) {
        SolrarenSDKCore.attConversionListener = new AttConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(String s) {
                if (listener != null) {
                    listener.onInstallConversionDataLoaded(s);
                }
            }
        };
    }

    /**
     * Same null-tolerant wrapping, but the wrapper is handed to InternalInitUtil instead of a
     * field of this class.
     */
    public static void setFBAppLinkListener(FBAppLinkListener listener) {
        InternalInitUtil.setInternalFBAppLinkListener(new InternalInitUtil.InternalFBAppLinkListener() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (listener != null) {
                    listener.onDeferredAppLinkDataFetched(appLinkData);
                }
            }
        });
    }

    /**
     * Registers a null-tolerant wrapper and then replays conversion data that InternalInitUtil has
     * already cached, so a listener set after the data arrived still receives it.
     */
    public static void setListener(AFConversionListener listener) {
        InternalInitUtil.setListener(new InternalInitUtil.InternalAFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                if (listener != null) {
                    listener.onInstallConversionDataLoaded(conversionData);
                }
            }
        });
        // The replay calls listener directly rather than through the wrapper.
        if (InternalInitUtil.getCacaheAFData() != null) {
            listener.onInstallConversionDataLoaded(InternalInitUtil.getCacaheAFData());
        }
    }

    /**
     * targetLanguage is updated before the task runs, so getTargetLanguage reports the new value
     * even if CmdChangLanguage fails or finishes later; the task outcome is not observed.
     */
    public void setLanguage(Activity activity, String language) {
        targetLanguage = language;
        LogUtil.e(SolrarenSDKCore.class.getSimpleName() + "---setLanguage:" + targetLanguage);
        BaseTask.runTask(CmdChangLanguage.class, new LanguageStartInfo(activity, language), null);
    }

    /**
     * The adapter checks the listener for null on each event, so a null listener installs one that
     * ignores both start and end.
     */
    public void setOnQuestionnaireListener(OnQuestionnaireListener listener) {
        TencentSurveyManager.getInstance().setSurveyListener(new TencentSurveyManager.OnSurveyListener() {
            @Override
            public void onStart(SurveyInfo surveyInfo) {
                if (null != listener) {
                    listener.onQuestionnaireStart(surveyInfo);
                }
            }

            @Override
            public void onEnd() {
                if (null != listener) {
                    listener.onQuestionnaireEnd();
                }
            }
        });
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSdkUrl(String sdkUrl) {
        SdkUrlManager.setHost_sdk(sdkUrl);
    }

    public void setThinkingGlobalProperties(Map<String, Object> properties) {
        ThinkingManager.setDynamicGlobalProperties(properties);
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setmActivateCode(String mActivateCode) {
        this.mActivateCode = mActivateCode;
    }

    /**
     * 拉起web界面
     */
    public void showLoginWeb(@NonNull Context context, String cpScene, @NonNull SolrarenCoreCallback<GetWebLoginLinkFinishMessage> callback) {
        // Delegates with no character data, so only cpScene is sent.
        showLoginWeb(context, null, null, 0, cpScene, callback);
    }

    /**
     * Fetches a login link through CmdGetWebLoginLink and opens it, logging show_web_login_link
     * with webViewMode 2 for a task error, 1 for the in-app WebViewActivity and 0 for an external
     * ACTION_VIEW intent. A blank link is logged as an error yet still reaches callback.success,
     * so callers must check the link themselves.
     */
    @Deprecated
    public void showLoginWeb(@NonNull Context context, String characterId, String serverId, int level, String cpScene, @NonNull SolrarenCoreCallback<GetWebLoginLinkFinishMessage> callback) {
        CharacterStartInfo startInfo = new CharacterStartInfo(context);
        startInfo.setCpScene(cpScene);
        if (!StringUtil.isBlank(characterId) || !StringUtil.isBlank(serverId) || level != 0) {
            startInfo.setCharacterId(characterId);
            startInfo.setCharacterLevel(level);
            startInfo.setServerId(serverId);
        }
        BaseTask.FinishListner<GetWebLoginLinkFinishMessage> finishCallBack = new BaseTask.FinishListner<GetWebLoginLinkFinishMessage>() {
            @Override
            public void onFinish(TaskResult<GetWebLoginLinkFinishMessage> taskResult) {
                // The event parameters are built before branching so every outcome reports the
                // same character and scene fields.
                Map<String, Object> params = new HashMap<>();
                params.put("characterId", characterId);
                params.put("serverId", serverId);
                params.put("level", level);
                params.put("cpScene", cpScene);
                if (taskResult.isError()) {
                    // The toast is shown only for Activity contexts because the reflection helper
                    // needs an activity.
                    if (context instanceof Activity) {
                        ReflectUtil.getBaseViewShowToast((Activity) context, taskResult.getSolrarenCoreError().getDomainMessage());
                    }
                    callback.failure(taskResult.getSolrarenCoreError());
                    params.put("webViewMode", 2);
                    params.put("link", "NULL");
                    params.put("errMsg", taskResult.getSolrarenCoreError().getDomainMessage());
                    params.put("errorCode", taskResult.getSolrarenCoreError().getDomainCode());
                    SolrarenSDKEvents.logCustomEvent("show_web_login_link", params);
                } else {
                    if (!StringUtil.isBlank(taskResult.getFinishResult().getLink())) {
                        params.put("link", taskResult.getFinishResult().getLink());
                        if (taskResult.getFinishResult().isWebview()) {
                            params.put("webViewMode", 1);
                            WebViewActivity.startActivity(context, taskResult.getFinishResult().getLink());
                        } else {
                            params.put("webViewMode", 0);
                            // A malformed link or a missing handler makes startActivity throw; the
                            // error is recorded in the event parameters and callback.success still
                            // runs afterwards.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(taskResult.getFinishResult().getLink()));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                params.put("errMsg", "link url is error");
                                params.put("errorCode", -1);
                            }
                        }
                        SolrarenSDKEvents.logCustomEvent("show_web_login_link", params);
                    } else {
                        // webViewMode still records which mode the server asked for even though
                        // nothing is opened.
                        params.put("webViewMode", taskResult.getFinishResult().isWebview() ? 1 : 0);
                        params.put("link", "NULL");
                        params.put("errMsg", "link url is null");
                        params.put("errorCode", -1);
                        SolrarenSDKEvents.logCustomEvent("show_web_login_link", params);
                    }
                    callback.success(taskResult.getFinishResult());
                }
            }
        };
        BaseTask.runTask(CmdGetWebLoginLink.class, startInfo, finishCallBack);
    }

    /**
     * context must be an Activity. Dismissal logs showUMPPrivacyOptionsForm, adding error code and
     * message only when the form reported an error.
     */
    public void showPrivacyOptionsForm(Context context) {
        LogUtil.d("showPrivacyOptionsForm status: " + UserMessagingPlatform.getConsentInformation(context).getPrivacyOptionsRequirementStatus());
        UserMessagingPlatform.showPrivacyOptionsForm((Activity) context, new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(@Nullable FormError formError) {
                Map<String, Object> params = new HashMap<>();
                if (formError != null) {
                    Log.d("", "Show ump privacy options form fail: " + formError.getErrorCode() + ", " + formError.getMessage());
                    params.put("errorCode", formError.getErrorCode());
                    params.put("errorMsg", formError.getMessage());
                }
                JMData.onEvent("showUMPPrivacyOptionsForm", params);
            }
        });
    }

    /**
     * Runs the UMP consent flow only when the UMP class is on the classpath; without it, or when
     * ads can already be requested, the listener finishes at once with a null error. Otherwise
     * consent info is refreshed and the form is loaded and shown if required, each FormError
     * becomes a client-domain error, and requestUMP is logged on both the form path and the
     * update-failure path. context must be an Activity.
     */
    public void showUserConsent(Context context, OnUserConsentFinishedListener listener) {
        if (AppUtils.isClassPresent("com.google.android.ump.UserMessagingPlatform")) {
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
            LogUtil.d("consent status: " + consentInformation.getConsentStatus());
            // Built without test device ids or a debug geography, so it carries no test overrides
            // into the request.
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(context).build();
            if (consentInformation.canRequestAds() && listener != null) {
                listener.OnUserConsentFinished(null);
                return;
            }
            ConsentRequestParameters parameters = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .setConsentDebugSettings(debugSettings)
                    .build();
            consentInformation.requestConsentInfoUpdate((Activity) context, parameters,
                    () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired((Activity) context, formError -> {
                        SolrarenCoreError error = null;
                        if (formError != null) {
                            LogUtil.e(String.format("Load and show cmp error %s: %s", formError.getErrorCode(), formError.getMessage()));
                            error = SolrarenCoreError.newBuilder("SolrarenErrorDomainClient")
                                    .setDomainCode(formError.getErrorCode())
                                    .setDomainMessage(formError.getMessage())
                                    .build();
                        }
                        if (listener != null) {
                            listener.OnUserConsentFinished(error);
                        }
                        Map<String, Object> params = new HashMap<>();
                        // enable and lastCanRequestAd are logged as the constant 1 on both paths;
                        // only the error fields vary.
                        params.put("enable", 1);
                        params.put("lastCanRequestAd", 1);
                        if (error != null) {
                            params.put("errorCode", error.getDomainCode());
                            params.put("errorMsg", error.getDomainMessage());
                        }
                        JMData.onEvent("requestUMP", params);
                    }),
                    formError -> {
                        LogUtil.e(String.format("cpm consent info update failure %s: %s", formError.getErrorCode(), formError.getMessage()));
                        SolrarenCoreError error = SolrarenCoreError.newBuilder("SolrarenErrorDomainClient")
                                .setDomainCode(formError.getErrorCode())
                                .setDomainMessage(formError.getMessage())
                                .build();
                        if (listener != null) {
                            listener.OnUserConsentFinished(error);
                        }
                        Map<String, Object> params = new HashMap<>();
                        params.put("enable", 1);
                        params.put("lastCanRequestAd", 1);
                        params.put("errorCode", error.getDomainCode());
                        params.put("errorMsg", error.getDomainMessage());
                        JMData.onEvent("requestUMP", params);
                    });
        } else if (listener != null) {
            listener.OnUserConsentFinished(null);
        }
    }

    /**
     * Branches on isFinish rather than isError. On failure the logged code and message come from
     * the client fields when the error domain is SDKErrorDomainSDKClient and from the domain
     * fields otherwise, so a server error with domain code 1002 logs 1002.
     */
    @Deprecated
    public void uploadCharacterInfo(Context context, String characterId, String characterName, String serverId,
                                    String serverName, SolrarenSDKCallback<String> callback) {
        CharacterStartInfo startInfo = new CharacterStartInfo(context, characterId, characterName, serverId, serverName);
        BaseTask.FinishListner finishCallBack = new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> taskResult) {
                if (taskResult.isFinish()) {
                    if (callback != null) {
                        callback.success(taskResult.getFinishResult());
                    }
                    SolrarenSDKEvents.logCustomEvent("uploadCharacterInfo_succ", new HashMap<String, Object>() {

                        {
                            put("characterId", characterId);
                            put("characterName", characterName);
                            put("serverId", serverId);
                            put("serverName", serverName);
                        }
                    });
                } else {
                    SolrarenSDKError sdkError = taskResult.getErrorResult();
                    if (callback != null) {
                        callback.failure(sdkError);
                    }
                    // The same domain test picks both values, so code and message always come from
                    // the same side of the error.
                    int errorCode = "SDKErrorDomainSDKClient".equals(sdkError.getErrorDomain()) ? sdkError.getClientCode() : sdkError.getDomainCode();
                    String errMsg = "SDKErrorDomainSDKClient".equals(sdkError.getErrorDomain()) ? sdkError.getClientMessage() : sdkError.getDomainMessage();
                    SolrarenSDKEvents.logCustomEvent("uploadCharacterInfo_failed", new HashMap<String, Object>() {
                        {
                            put("errorCode", errorCode);
                            put("errMsg", errMsg);
                        }
                    });
                }
            }
        };
        BaseTask.runTask(CmdCharacterInfoUpload.class, startInfo, finishCallBack);
    }

    public void thinkingUserSet(Map<String, Object> properties) {
        ThinkingManager.userSet(properties);
    }

    public void thinkingUserSetOnce(Map<String, Object> properties) {
        ThinkingManager.userSetOnce(properties);
    }

    public void startAttribute(Context context, boolean isEnableIMEI, SolrarenSDKCallback<String> callback) {
    }

    /**
     * Does nothing, and never calls callback, for games that AppUtils.isCNGame rejects. On success
     * it initialises the two MarketManager integrations, forwards the launch data to the static
     * ATT listener, reports to callback and posts ADS_UPLOAD_USER_INFO, in that order.
     */
    public void startAttributeWithNew(Context context, boolean isEnableIMEI, SolrarenSDKCallback<String> callback) {
        if (!AppUtils.isCNGame(context)) {
            return;
        }
        SEAttributeSDK.getInstance().setEnableImei(isEnableIMEI);
        SEAttributeSDK.getInstance().start(context, new SolrarenCoreCallback<String>() {
            @Override
            public void success(String launchAppData) {
                MarketManager.initBaiduOcpcSDK(context);
                MarketManager.initOceanSDK(context);
                if (SolrarenSDKCore.getAttConversionListener() != null) {
                    SolrarenSDKCore.getAttConversionListener().onInstallConversionDataLoaded(launchAppData);
                }
                if (callback != null) {
                    callback.success(launchAppData);
                }
                EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.ADS_UPLOAD_USER_INFO, context));
            }

            @Override
            public void failure(SolrarenCoreError error) {
                if (callback != null) {
                    // Core error fields are copied one by one into an SDK error, with the client
                    // code becoming the builder's primary code.
                    SolrarenSDKError sdkError = new SolrarenSDKError.Builder(error.getClientCode())
                            .setErrorDomain(error.getErrorDomain())
                            .setDomainCode(error.getDomainCode())
                            .setClientMessage(error.getClientMessage())
                            .setException(error.getException())
                            .setDomainMessage(error.getDomainMessage())
                            .build();
                    callback.failure(sdkError);
                }
            }
        });
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and with it the singleton, only on
     * first access, and class initialisation is thread-safe.
     */
    private static class Instance {
        static SolrarenSDKCore instance = new SolrarenSDKCore();
    }

    /**
     * Outcome of configCGI and requestCGI; SDKInit treats onConfigFailed as fatal for init and
     * onConfigSuccess as the signal to start consent.
     */
    public interface OnConfigCGIFinishListener {
        void onConfigFailed(SolrarenCoreError error);

        void onConfigSuccess();
    }

    /**
     * 监听回调
     */
    public interface AttConversionListener extends com.IPublic {
        /**
         * 监听回调
         */
        void onInstallConversionDataLoaded(String json);
    }

    /**
     * Receives conversion data as a string map, unlike AttConversionListener's single JSON string;
     * setListener also replays cached data into it.
     */
    public interface AFConversionListener extends com.IPublic {
        void onInstallConversionDataLoaded(Map<String, String> conversionData);
    }

    public interface AppUpdateSuccessCallback extends com.IPublic {
        /**
         * 当应用包版本号高于之前存储的版本号的时候，会触发该回调
         */
        void updateSuccess();
    }

    /**
     * Receives deferred app link data through the null-tolerant wrapper installed by
     * setFBAppLinkListener.
     */
    public interface FBAppLinkListener extends com.IPublic {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    /**
     * Receives null when consent finished or was not needed, otherwise the form or update error;
     * SDKInit ignores the value either way.
     */
    public interface OnUserConsentFinishedListener {
        void OnUserConsentFinished(SolrarenCoreError e);
    }

    public interface OnQuestionnaireListener extends com.IPublic {

        /**
         * 问卷调查开始展示
         */
        void onQuestionnaireStart(SurveyInfo surveyInfo);

        /**
         * 问卷调查结束展示
         */
        void onQuestionnaireEnd();
    }

    /**
     * 结束监听
     */
    public interface OnGetCompleteSurveyListener extends com.IPublic {
        void onGetCompleteSuccess(List<SurveyInfo.CompleteInfo> surveyIdList);

        void onGetCompleteFailed(SolrarenCoreError error);
    }

    /**
     * Invoked from handleEventBusMsg on the main thread when the pre-register message arrives.
     */
    public interface OnGooglePreRegisterListener extends com.IPublic {
        void onPreRegister();
    }
}
