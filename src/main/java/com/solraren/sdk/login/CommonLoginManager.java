/*
 * Signs players in to the SDK account server through many third-party platforms, links further
 * platform accounts to the signed-in account, and logs in again from a stored relogin token. One
 * lazily built instance maps account-type names to delegates found by reflection, and each
 * delegate supplies the platform manager whose login yields a BaseAdditionAccount.
 * loginAdditionAccount records retention markers, waits about five seconds at most for SDK init,
 * then runs a task that calls innerLoginAdditionAccount; the platform result goes either to
 * userVerify or to loginSdkAccount, and a server code 5005 on that first attempt falls back once
 * to startReloginFlow. A successful login writes the session headers, stores the account through
 * CommonAccountManager and notifies the finish listeners, while bindAdditionAccount and
 * linkAccountInfo rewrite that stored account's linked-account list from server answers.
 */
package com.solraren.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.valderia.core.ModuleAnalysis;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKAccountType;
import com.solraren.authcore.SolrarenSDKThirdPartyAccount;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.SolrarenSDKModuleInfo;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.AppinitDependentSingleTask;
import com.solraren.sdk.config.GameConfigManager;
import com.solraren.sdk.customer.CSerLoopManager;
import com.solraren.sdk.customer.SolrarenSDKCustomerManager;
import com.solraren.sdk.login.account.CommonAccount;
import com.solraren.sdk.login.account.CommonAccountManager;
import com.solraren.sdk.login.account_login.AccountLoginManager;
import com.solraren.sdk.login.customsvc.CustomSVCLoginManager;
import com.solraren.sdk.login.device.DeviceLoginManager;
import com.solraren.sdk.login.email.EmailLoginManager;
import com.solraren.sdk.login.facebook.FacebookLoginManager;
import com.solraren.sdk.login.google.GoogleLoginManager;
import com.solraren.sdk.login.hms.HmsLoginManager;
import com.solraren.sdk.login.market_group.MarketGroupLoginManager;
import com.solraren.sdk.login.mobile.MobileLoginManager;
import com.solraren.sdk.login.nutaku.NutakuLoginManager;
import com.solraren.sdk.login.oppoNet.OppoNetLoginManager;
import com.solraren.sdk.login.garvevio.GarveVioLoginManager;
import com.solraren.sdk.login.taptap.TapTapNetLoginManager;
import com.solraren.sdk.login.twitter.TwitterLoginManager;
import com.solraren.sdk.login.visitor.VisitorLoginManager;
import com.solraren.sdk.login.vivoNet.VivoNetLoginManager;
import com.solraren.sdk.login.wechat.WeChatLoginManager;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.LinkAccountInfoRequest;
import com.solraren.sdk.network.routers.LinkAccountRequest;
import com.solraren.sdk.network.routers.LoginAccountRequest;
import com.solraren.sdk.network.routers.UserVerifyRequest;
import com.solraren.sdk.purchase.SolrarenSDKPaymentManager;
import com.solraren.sdk.qianguo.QianGuoLoginManager;
import com.solraren.sdk.serveState.ServeStateManager;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.solraren.sdk.task.SingleTask;
import com.solraren.sdk.task.TaskResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.NonNull;

/**
 * The constructor is private, so the holder's object from getInstance is the one instance; its
 * delegate map, init-wait fields and listener list are shared by every login and bind in the
 * process.
 */
public class CommonLoginManager {

    @Deprecated
    private CommonAccount currentAccount = null;
    /**
     * Milliseconds spent so far waiting for SDK init in loginAdditionAccount; reset to 0 before
     * each wait and compared with 5000 both in the background polling loop and in the main-thread
     * retry runnable.
     */
    private int sumLoginWaitTime;
    /**
     * Latest init result seen by loginAdditionAccount, set from the isCSer shortcut or from
     * SolrarenSDKCore.isHasInit() and re-read on each wait step; it decides whether runLoginTask
     * runs or callbackLoginFailed reports error 10022.
     */
    private boolean isSDKInitSuccess;


    // retention
    private static final String KEY_FINISH_TWO_RETENTION = "finish_two_retention";
    /**
     * Flags set once the matching retention event has been logged, so each of the day 1, day 3 and
     * day 7 events is sent at most once while these preferences last.
     */
    private static final String KEY_FINISH_THREE_RETENTION = "finish_three_retention";
    private static final String KEY_FINISH_SEVEN_RETENTION = "finish_seven_retention";
    /**
     * Keys holding the yyyyMMdd dates one, two and six days after the first recorded login;
     * initRetention compares today's date string against them.
     */
    private static final String KEY_FIRST_LOGIN_NEXT_TWO_DATE = "first_login_next_two_date";
    private static final String KEY_FIRST_LOGIN_NEXT_THREE_DATE = "first_login_next_three_date";
    private static final String KEY_FIRST_LOGIN_NEXT_SEVEN_DATE = "first_login_next_seven_date";
    /**
     * Preference file name shared by all six retention keys.
     */
    private static final String PRE_NAME = "login_pre";

    /**
     * Entry point used by both login tasks. The platform manager is chosen by the account type's
     * name; its result goes to userVerify when the account asks for user verification and to
     * loginSdkAccount otherwise, while cancel or fail from the platform passes straight through to
     * callback.
     */
    private void innerLoginAdditionAccount(Activity context, BaseAdditionAccount.AccountType accountType, boolean createBySDK, String createByAgent, LoginListener callback) {
        // The attempt is logged before any lookup, writing "empty" when no type was given so this
        // entry holds no null value.
        SolrarenSDKEvents.logSDKInfo("SDK_loginAdditionAccount",
                new HashMap<String, String>() {
                    {
                        put("accountType", accountType == null ?  "empty" : accountType.getName());
                    }
                },
                new SolrarenSDKModuleInfo("sdk", "login"));
        // A type with no registered delegate gives null here, which ends the attempt with error
        // 100003 before any platform prompt appears.
        BaseAdditionLoginManager loginManager = CommonLoginManager.getInstance().getAdditionLoginManager(accountType);
        if(loginManager == null){
            if(callback != null){
                callback.onFail(SolrarenSDKError.newBuilder(100003)
                        .setClientMessage("BaseAdditionLoginManager not found for " + accountType)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        loginManager.login(context, new BaseAdditionLoginManager.AdditionLoginListener() {
            @Override
            public void onSucceed(BaseAdditionAccount bindAccountInfo) {
                // A null platform result ends here without reaching callback, so the waiting task
                // receives neither a finish nor an error from this path.
                if(bindAccountInfo == null){
                    return;
                }
                LogUtil.e("testLog CmdLogin onSucceed:"+bindAccountInfo.getAccountId());
                // Accounts flagged for verification go to userVerify, which casts them to
                // SdkLoginInfo and answers with a CommonAccount built from the verify response
                // rather than a server session.
                if (bindAccountInfo.isUserVerify()) {
                    userVerify(context, (SdkLoginInfo) bindAccountInfo, callback);
                } else {
                    // relogin is true on this first attempt so that a server state code 5005 can
                    // fall back once to startReloginFlow.
                    loginSdkAccount(context, bindAccountInfo, createBySDK, createByAgent, callback, true);

                }
            }

            @Override
            public void onCancel() {
                LogUtil.e("testLog loginAdditionAccount onCancel");
                if(callback != null){
                    callback.onCancel();
                }
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                LogUtil.e("testLog loginAdditionAccount onFail:"+error.toString());
                if(callback != null){
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * Posts platform credentials to the account login endpoint and, on success, installs the
     * resulting session. relogin controls whether state code 5005 starts startReloginFlow; that
     * flow calls back in with relogin false, so a second 5005 becomes an ordinary 100008 failure
     * instead of another relogin round.
     */
    private void loginSdkAccount(final Context context, final BaseAdditionAccount sdkLoginInfo, final boolean createBySDK, final String createByAgent, final LoginListener callback, final boolean relogin) {
        if(sdkLoginInfo==null){
            if(callback != null){
                callback.onFail(SolrarenSDKError.newBuilder(100005)
                        .setClientMessage("SdkLoginInfoEmpty")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        // The event is logged before the unknown-type check below, so rejected attempts also
        // appear in the log.
        SolrarenSDKEvents.logSDKInfo("SDK_loginSdkServer",
                new HashMap<String, String>() {
                    {
                        put("accountype", sdkLoginInfo.getAccountType().getName());
                        put("accountid", sdkLoginInfo.getAccountId());
                    }
                },
                new SolrarenSDKModuleInfo("sdk", "login"));
        // ACCOUNT_TYPE_UNKNOW is rejected locally with 100007 and no request is sent.
        if(BaseAdditionAccount.AccountType.ACCOUNT_TYPE_UNKNOW.equals(sdkLoginInfo.getAccountType())){
            if(callback != null){
                callback.onFail(SolrarenSDKError.newBuilder(100007)
                        .setClientMessage("cannotLoginWithUnknowAccuntType")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        // The body built below has the shape {link_account:{type, id, auth:{method, params},
        // active_code}, timestamp, create_account}; id and active_code appear only when set, and a
        // JSONException from any single put is printed and skipped rather than stopping the
        // request.
        JSONObject jsonRequestObject = new JSONObject();

        JSONObject linkObject = new JSONObject();
        JSONObject authObject = new JSONObject();
        try {
            authObject.put("method", sdkLoginInfo.getAuthorizeType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // params is the platform's own login JSON; a non-blank authCode is put into that same
        // object, so the platform's fields and the code travel together under auth.params.
        JSONObject paramJsonObject = sdkLoginInfo.getLoginParams();
        if (!StringUtil.isBlank(sdkLoginInfo.getAuthCode())) {
            try {
                paramJsonObject.put("authCode", sdkLoginInfo.getAuthCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            authObject.put("params", paramJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The AccountType value itself is put, so the body carries its string form, while the
            // log events use getName().
            linkObject.put("type", sdkLoginInfo.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (sdkLoginInfo.getAccountId() != null) {
            try {
                linkObject.put("id", sdkLoginInfo.getAccountId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            linkObject.put("auth", authObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A non-blank createByAgent becomes active_code; null or blank leaves the key out.
        if (!StringUtil.isBlank(createByAgent)) {
            try {
                linkObject.put("active_code", createByAgent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            jsonRequestObject.put("link_account", linkObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Seconds, not milliseconds: for example 12,345 ms since the epoch is sent as 12.
            jsonRequestObject.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // createBySDK true sends 1 and false sends 0.
            jsonRequestObject.put("create_account", createBySDK?1:0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs once every field has been put, and the request body string is read from the same
        // object right after it.
        WebUtil.encryptSHA256(jsonRequestObject);

        LogUtil.e("testLogloginSdkAccount jsonRequestObject:"+jsonRequestObject.toString());

        // The header map is taken from HeaderManager when the call is built; an earlier successful
        // login will have put session-token and game-account-id there.
        Call<SDKServerResponse> loginCall = SdkUrlManager.getAccountRetrofit().create(LoginAccountRequest.class)
                .loginAccount(HeaderManager.getInstance().getHeadersMap(), jsonRequestObject.toString());
        // The callback below maps every outcome to one LoginListener call: server success, missing
        // state, code 5005 relogin, other server code, HTTP error and transport failure each have
        // their own branch.
        SDKRetrofitHelper.getInstance().retryEnqueue(loginCall, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(final Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {
                        LogUtil.e("testLogloginAccount onResponse 0");
                        if (response.isSuccessful()) {
                            LogUtil.e("testLogloginAccount onResponse："+response.body().toString());
                            // isSucceedState judges the body's state object; anything else,
                            // including a null state, falls to the else branch.
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                // The data string is parsed into the new account; a null parse
                                // result is reported as 100011 in the server domain and nothing is
                                // stored.
                                CommonAccount currentAccount = CommonAccount.parseLoginServiceInfo(response.body().getData());
                                if (currentAccount == null) {
                                    if (callback != null) {
                                        callback.onFail(SolrarenSDKError.newBuilder(100011)
                                                .setClientMessage("LoginSDKParseServiceInfoError")
                                                .setDomainCode(0)
                                                .setDomainMessage("LoginSDKParseServiceInfoError")
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                    return;
                                }
                                // The headers are written before listeners or the callback run, so
                                // requests they make from here on carry the new session.
                                HeaderManager.getInstance().putHeader("session-token", currentAccount.getSessionToken());
                                HeaderManager.getInstance().putHeader("game-account-id", currentAccount.getGameAccountId());
                                // Only the custom-service type skips the steps below. It does not
                                // become the stored current account, the last login type, the
                                // saveId global param or the "login" event, and it does not reset
                                // the payment loop, notify listeners or start the serve-state
                                // loop. It still reaches the callback and
                                // SolrarenSDKCustomerManager.
                                if(!BaseAdditionAccount.AccountType.ACCOUNT_TYPE_CUSTOM_SVC.getName().equals(sdkLoginInfo.getAccountType().getName())){
                                    // Stores the account as current; bindAdditionAccount,
                                    // linkAccountInfo, startReloginFlow and getCurrentAccount read
                                    // it through CommonAccountManager afterwards.
                                    CommonAccountManager.getInstance(context).setCurrentAccount(currentAccount, true);
                                    // save last login type
                                    setPrefLastLoginType(context, sdkLoginInfo.getAccountType());

                                    ModuleAnalysis.setGlobalParams(new HashMap<String, String>() {
                                        {
                                            put("saveId", currentAccount.getGameAccountId());
                                        }
                                    });

                                    SolrarenSDKEvents.logCustomEvent("login", null);
                                    SolrarenSDKPaymentManager.getInstance().resetLoopTime();
                                    // Listeners run synchronously here, before callback.onSucceed
                                    // below and before the serve-state loop starts.
                                    notifyLoginFinishListener();
                                    ServeStateManager.getInstance(context).startLoop();
                                }

                                // Both the normal and the custom-service branch reach this success
                                // callback; the customer-service manager receives the account and
                                // starts listening only after the callback returns.
                                if (callback != null) {
                                    callback.onSucceed(currentAccount);
                                }
                                SolrarenSDKCustomerManager.setCommonAccount(currentAccount);
                                CSerLoopManager.getInstance().starListen();

                            } else {
                                // A body without a state object cannot be classified, so it fails
                                // with 100008 in the client domain.
                                if (response.body().getState() == null) {
                                    if(callback != null){
                                        callback.onFail(SolrarenSDKError.newBuilder(100008)
                                                .setClientMessage("LoginSDKStateEmpty")
                                                .setErrorDomain("SDKErrorDomainSDKClient")
                                                .build());
                                    }
                                } else if (relogin && response.body().getState().getCode()==5005) {//重登
                                    // Server code 5005 on the first attempt starts a relogin with
                                    // the same type and id; the wrapper only forwards each result
                                    // to callback, guarding against a null callback.
                                    startReloginFlow(context, sdkLoginInfo.getAccountType(), sdkLoginInfo.getAccountId(), new LoginListener() {
                                        @Override
                                        public void onSucceed(CommonAccount currentAccount) {
                                            if(callback != null)
                                                callback.onSucceed(currentAccount);
                                        }

                                        @Override
                                        public void onCancel() {
                                            if(callback != null)
                                                callback.onCancel();
                                        }

                                        @Override
                                        public void onFail(SolrarenSDKError error) {
                                            if(callback != null)
                                                callback.onFail(error);
                                        }
                                    });

                                } else {
                                    // Any other server code is passed on as the domain code and
                                    // message of a 100008 error in the server domain.
                                    if(callback != null){
                                        callback.onFail(SolrarenSDKError.newBuilder(100008)
                                                .setClientMessage("LoginSDKCodeError")
                                                .setDomainCode(response.body().getState().getCode())
                                                .setDomainMessage(response.body().getState().getMsg())
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                }
                            }
                        } else {
                            // Non-2xx HTTP answers: the error body text becomes the domain
                            // message, with a fixed fallback when reading it fails, and the status
                            // becomes the domain code, so a 503 response gives domain code 503.
                            if(callback != null){
                                String errorBody = null;
                                try {
                                    errorBody = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if(errorBody == null){
                                    errorBody = "loginHttpCodeError";
                                }
                                callback.onFail(SolrarenSDKError.newBuilder(100009)
                                        .setClientMessage("LoginHttpCodeError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(errorBody)
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }

                    // Returns 0 as the retry delay the helper receives for login; the bind and
                    // link-info requests return 5000.
                    @Override
                    public long onRetryDelay(int retryTimes) {
                        return 0;
                    }

                    // Transport failures, such as a dropped connection, end as 100010 with the
                    // throwable's text in the client message.
                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        LogUtil.e("testLogloginAccount onFailure");
                        t.printStackTrace();
                        if (callback != null) {
                            callback.onFail(SolrarenSDKError.newBuilder(100010)
                                    .setClientMessage("SDKLoginError:" + t)
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build());
                        }
                    }

                    // Left empty, so intermediate retry failures produce no callback from this
                    // listener.
                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTimes) {

                    }
                }, 0);
    }

    /* 重登验证 */
    public void startReloginFlow(final Context context, final BaseAdditionAccount.AccountType accountType, final String accountId, final LoginListener mLoginListener) {
        // Logs in again with the relogin token saved on the last account instead of asking the
        // platform. accountType and accountId, when given, must appear among the last account's
        // linked accounts; a null type or blank id skips that check. Every outcome passes through
        // a wrapper that logs it and then forwards to mLoginListener.
        LogUtil.e("testLogstartReloginFlow accountType：" + accountType + " accountId：" + accountId);
        SolrarenSDKEvents.logSDKInfo("SDK_startReloginFlow",
                new HashMap<String, String>() {
                    {
                        put("accounttype", accountType == null ? "empty" : accountType.getName());
                    }
                },
                new SolrarenSDKModuleInfo("sdk", "login"));
        // Every exit below, the early validation failures included, goes through this wrapper so
        // each one is logged as succeed, cancel or fail.
        LoginListener callback = new LoginListener(){

            @Override
            public void onSucceed(CommonAccount currentAccount) {
                SolrarenSDKEvents.logSDKInfo("SDK_startReloginFlowSucceed",
                        new HashMap<String, String>() {
                            {
                                put("sdkAccountid", currentAccount.getGameAccountId());
                            }
                        },
                        new SolrarenSDKModuleInfo("sdk", "login"));
                if(mLoginListener != null)
                    mLoginListener.onSucceed(currentAccount);
            }

            @Override
            public void onCancel() {
                SolrarenSDKEvents.logSDKInfo("SDK_startReloginFlowCancel",
                        new SolrarenSDKModuleInfo("sdk", "login"));
                if(mLoginListener != null)
                    mLoginListener.onCancel();
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                SolrarenSDKEvents.logSDKError("SDK_startReloginFlowFail",
                        new HashMap<String, String>() {
                            {
                                put("error", error == null ? "empty" : error.toString());
                            }
                        },
                        error,
                        new SolrarenSDKModuleInfo("sdk", "login"));
                if(mLoginListener != null)
                    mLoginListener.onFail(error);
            }
        };
        // Relogin depends on the account CommonAccountManager kept from an earlier login; with
        // none stored it fails with 100004 and no request is made.
        final CommonAccount lastAccount = CommonAccountManager.getInstance(context).getLastAccount();
        if (lastAccount == null) {
            callback.onFail(SolrarenSDKError.newBuilder(100004)
                    .setClientMessage("reloginErrorLastAccountEmpty")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        LogUtil.d("testLoglastAccount:"+lastAccount.toJsonString());

        // For example, a 5005 answer to a login of one platform whose last account has no link of
        // that platform's type fails here with 100003 instead of sending the token.
        if (accountType != null && !lastAccount.containsLinkAccountType(accountType)) {
            callback.onFail(SolrarenSDKError.newBuilder(100003)
                    .setClientMessage("reloginErrorLastAccountTypeError")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // A blank accountId skips this check, so a call with a type but no id is checked on the
        // type alone.
        if (!StringUtil.isBlank(accountId) && !lastAccount.containsLinkAccountId(accountId)) {
            callback.onFail(SolrarenSDKError.newBuilder(100005)
                    .setClientMessage("reloginErrorLastAccountIdError")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // Type and id come from the stored relogin info rather than from the arguments, so the
        // request always targets the last account's relogin identity.
        BaseAdditionAccount sdkLoginInfo = new BaseAdditionAccount() {
            @Override
            public AccountType getAccountType() {
                return lastAccount.getReloginInfo().getAccountType();
            }

            @Override
            public String getAuthorizeType() {
                return "RELOGIN_AUTH";
            }

            // Builds a new object on each call holding relogin_token from the stored relogin info
            // as the single login param.
            @Override
            public JSONObject getLoginParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("relogin_token", lastAccount.getReloginInfo().getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            @Override
            public String getAccountId() {
                return lastAccount.getReloginInfo().getAccountId();
            }

            @Override
            public Object getAccountToken() {
                return null;
            }

            @Override
            public String getNickName() {
                return null;
            }
        };
        // createBySDK false with no active code, and relogin false, so a 5005 answer here ends as
        // a plain failure instead of starting another relogin.
        loginSdkAccount(context, sdkLoginInfo, false, null, callback, false);
    }

    /**
     * Links another platform account to the signed-in one. Checks run in order: a registered
     * platform manager, then an existing link of the same type, which succeeds at once without any
     * request, then a signed-in account; only after these does the platform login run, its result
     * going to bindAdditionAccountAtSdk.
     */
    public void bindAdditionAccount(final Activity context, final BaseAdditionAccount.AccountType bindAccountType, final BindAccountListener mbindListener) {
        SolrarenSDKEvents.logSDKInfo("SDK_bindAdditionAccount",
                new HashMap<String, String>() {
                    {
                        put("bindAccountType", bindAccountType == null ? "empty" : bindAccountType.getName());
                    }
                },
                new SolrarenSDKModuleInfo("sdk", "login"));
        final BindAccountListener callback = new BindAccountListener() {
            @Override
            public void onSucceed() {
                // Any success, the already-linked shortcut included, deletes the stored
                // login_visitor_uuid preference before the caller hears of it.
                PreferencesUtil.removeKey(context, "login_visitor_uuid");
                SolrarenSDKEvents.logSDKInfo("SDK_bindAdditionAccountSucceed",
                        new HashMap<String, String>() {
                            {
                                put("bindAccountType", bindAccountType == null ? "empty" : bindAccountType.getName());
                            }
                        },
                        new SolrarenSDKModuleInfo("sdk", "login"));
                if(mbindListener != null)
                    mbindListener.onSucceed();
            }

            @Override
            public void onCancel() {
                SolrarenSDKEvents.logSDKInfo("SDK_bindAdditionAccountCancel",
                        new SolrarenSDKModuleInfo("sdk", "login"));
                if(mbindListener != null)
                    mbindListener.onCancel();
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                SolrarenSDKEvents.logSDKError("SDK_bindAdditionAccountFail",
                        new HashMap<String, String>() {
                            {
                                put("error", error.toString());
                            }
                        },
                        error,
                        new SolrarenSDKModuleInfo("sdk", "login"));
                if(mbindListener != null)
                    mbindListener.onFail(error);
            }
        };
        BaseAdditionLoginManager loginManager = CommonLoginManager.getInstance().getAdditionLoginManager(bindAccountType);
        if(loginManager == null){
            callback.onFail(SolrarenSDKError.newBuilder(100003)
                    .setClientMessage("BaseAdditionLoginManager not found for " + bindAccountType)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // The account is read here, before the platform prompt; bindAdditionAccountAtSdk reads it
        // again once the server answers.
        CommonAccount currentAccount = CommonAccountManager.getInstance(context).getCurrentAccount();
        // already linked with this type
        if (currentAccount != null && currentAccount.containsLinkAccountType(bindAccountType)) {
            callback.onSucceed();
            return;
        }
        // With no signed-in account there is nothing to link to, so it fails with 100004 before
        // the platform login is shown.
        if (currentAccount == null) {
            callback.onFail(SolrarenSDKError.newBuilder(100004)
                    .setClientMessage("had not Login")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        loginManager.login(context, new BaseAdditionLoginManager.AdditionLoginListener() {
            @Override
            public void onSucceed(BaseAdditionAccount bindAccountInfo) {
                if (bindAccountInfo != null) {
                    LogUtil.e("testLog bind onSucceed:" + bindAccountInfo.getAccountId());
                }
                // A null platform result is passed on as well; bindAdditionAccountAtSdk turns it
                // into 100007.
                bindAdditionAccountAtSdk(bindAccountInfo, callback, context);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * Posts a link request for additionAccount under the session headers of the signed-in account
     * and, on success, rewrites that account's linked-account list from the server answer, saves
     * it and notifies the finish listeners.
     */
    private void bindAdditionAccountAtSdk(final BaseAdditionAccount additionAccount, final BindAccountListener callback, final Context context) {
        SolrarenSDKEvents.logSDKInfo("SDK_bindAdditionAccountAtSdkServer",
                new HashMap() {
                    {
                        if (additionAccount != null) {
                            put("additonAccountType", additionAccount.getAccountType());
                            put("additonAccountId", additionAccount.getAccountId());
                        }
                    }
                },
                new SolrarenSDKModuleInfo("sdk", "login"));
        if (additionAccount == null) {
            if(callback != null){
                callback.onFail(SolrarenSDKError.newBuilder(100007)
                        .setClientMessage("BindError AdditionAccountEmpty")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        JSONObject jsonRequestObject = new JSONObject();

        JSONObject linkObject = new JSONObject();
        JSONObject authObject = new JSONObject();
        try {
            authObject.put("method", additionAccount.getAuthorizeType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // As in login, extra fields go into the platform's own params object: force set to 1 when
        // isForceLink is true, and authCode when it is not blank.
        JSONObject paramJsonObject = additionAccount.getLoginParams();
        if (additionAccount.isForceLink()) {
            try {
                paramJsonObject.put("force", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!StringUtil.isBlank(additionAccount.getAuthCode())) {
            try {
                paramJsonObject.put("authCode", additionAccount.getAuthCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            authObject.put("params", paramJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linkObject.put("type", additionAccount.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linkObject.put("id", additionAccount.getAccountId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linkObject.put("auth", authObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The key here is linked_account, where the login body uses link_account, and a bind
            // carries no create_account or active_code.
            jsonRequestObject.put("linked_account", linkObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonRequestObject.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebUtil.encryptSHA256(jsonRequestObject);

        LogUtil.e("testLogBindSdkAccount jsonRequestObject:" + jsonRequestObject.toString());

        Call<SDKServerResponse> linkCall = SdkUrlManager.getAccountRetrofit().create(LinkAccountRequest.class)
                .linkAccount(HeaderManager.getInstance().getHeadersMap(), jsonRequestObject.toString());
        // Unlike login, this callback reports 5000 as its retry delay, and each of its branches
        // calls back only when callback is non-null.
        SDKRetrofitHelper.getInstance().retryEnqueue(linkCall, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(final Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            LogUtil.e("testLogbindAccount onResponse：" + response.body().toString());
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                // A success state whose message is exactly "linked before" becomes
                                // 100006 and stops here. The condition also needs a callback, so
                                // with a null callback the same answer continues down the success
                                // path.
                                if ("linked before".equals(response.body().getState().getMsg()) && callback != null) {
                                    callback.onFail(SolrarenSDKError.newBuilder(100006)
                                            .setClientMessage("has link before")
                                            .setDomainCode(0)
                                            .setDomainMessage("has link before")
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                                    return;
                                }
                                // The current account is read again after the network round trip,
                                // so the list below is written into whichever account is current
                                // when the response arrives.
                                CommonAccount currentAccount = CommonAccountManager.getInstance(context).getCurrentAccount();
                                try {
                                    String dataStr = response.body().getData();
                                    LogUtil.i("linkAccountInfo data:" + dataStr);
                                    List<SolrarenSDKThirdPartyAccount> accountList = new ArrayList<>();
                                    JSONObject dataObject = new JSONObject(dataStr);
                                    // This response names the array linkAccounts, whereas
                                    // linkAccountInfo reads link_accounts. When the key is
                                    // missing, the stored list stays as it was but the account is
                                    // still saved below.
                                    if (dataObject.has("linkAccounts")) {
                                        JSONArray linkAccounts = dataObject.getJSONArray("linkAccounts");
                                        LogUtil.i("linkAccountInfo commonAccount before:" + currentAccount);
                                        if (currentAccount != null) {
                                            // The stored list is cleared and rebuilt from the
                                            // server array, so a fully parsed answer replaces all
                                            // local link records.
                                            currentAccount.linkAccountInfos.clear();
                                        }
                                        for (int i = 0; i < linkAccounts.length(); i++) {
                                            JSONObject linkAccount = linkAccounts.getJSONObject(i);
                                            String type = linkAccount.optString("type");
                                            String id = linkAccount.optString("id");
                                            String nickname;
                                            String avatar;
                                            String email;
                                            // Entries without params get empty nickname, avatar
                                            // and email rather than nulls.
                                            if (linkAccount.has("params")) {
                                                JSONObject params = linkAccount.getJSONObject("params");
                                                nickname = params.optString("nickname");
                                                avatar = params.optString("avatar");
                                                email = params.optString("email");
                                            } else {
                                                nickname = "";
                                                avatar = "";
                                                email = "";
                                            }
                                            accountList.add(new SolrarenSDKThirdPartyAccount.Builder()
                                                    .setType(SolrarenSDKAccountType.parse(type))
                                                    .setId(id)
                                                    .setAvatar(avatar)
                                                    .setNickname(nickname)
                                                    .setEmail(email)
                                                    .build());
                                            if (currentAccount != null) {
                                                currentAccount.linkAccountInfos.add(new CommonAccount.LinkAccountInfo(id, type, nickname, avatar, email));
                                            }
                                        }
                                        LogUtil.i("linkAccountInfo commonAccount after:" + currentAccount);
                                    }
                                } catch (Exception e) {
                                    // If the data is not valid JSON or any step above throws, the
                                    // newly bound account is added to the local list instead; an
                                    // exception midway through the array leaves the entries copied
                                    // after the clear, plus this one.
                                    if (currentAccount != null) {
                                        currentAccount.addLinkAccountInfo(additionAccount);
                                    }
                                }
                                // Saved whether the list came from the server array or from the
                                // fallback above.
                                CommonAccountManager.getInstance(context).setCurrentAccount(currentAccount, true);
                                SolrarenSDKEvents.logSDKInfo("game_account_link_client",
                                        new HashMap<String, String>() {
                                            {
                                                put("account_type", additionAccount.getAccountType().toString());
                                                put("game_account_id", additionAccount.getAccountId());
                                            }
                                        },
                                        new SolrarenSDKModuleInfo("sdk", "login"));
                                if (callback != null) {
                                    callback.onSucceed();
                                }
                                // Listeners are notified after the caller's onSucceed here,
                                // whereas a login notifies them before its callback.
                                notifyLoginFinishListener();
                            } else if (callback != null) {
                                // The else-if requires a callback, so a failed state with no
                                // callback is dropped without any report.
                                if (response.body().getState() == null) {
                                    callback.onFail(SolrarenSDKError.newBuilder(100008)
                                            .setClientMessage("BindError BindSDKStateEmpty")
                                            .setErrorDomain("SDKErrorDomainSDKClient")
                                            .build());
                                } else {
                                    callback.onFail(SolrarenSDKError.newBuilder(100008)
                                            .setClientMessage("BindError BindSDKCodeError")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            }
                        } else {
                            if(callback != null){
                                String errorBody = null;
                                try {
                                    errorBody = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if(errorBody == null){
                                    errorBody = "loginHttpCodeError";
                                }
                                callback.onFail(SolrarenSDKError.newBuilder(100009)
                                        .setClientMessage("BindError BindHttpCodeError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(errorBody)
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }

                    @Override
                    public long onRetryDelay(int retryTimes) {
                        return 5000;
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        LogUtil.e("testLogloginAccount onFailure");
                        t.printStackTrace();
                        if (callback != null) {
                            callback.onFail(SolrarenSDKError.newBuilder(100010)
                                    .setClientMessage("BindError SDKLoginError:" + t)
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build());
                        }
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTimes) {

                    }
                }, 0);
    }

    /**
     * Sends the platform's verification data plus package details to the user-verify endpoint and
     * maps the answer to a CommonAccount through CommonAccount.parseUserVerify. Unlike
     * loginSdkAccount it sets no headers, stores no current account, records no last login type
     * and notifies no listeners.
     */
    private void userVerify(final Context context, SdkLoginInfo verifyInfo, final LoginListener callback) {
        if(verifyInfo==null){
            if(callback != null){
                callback.onFail(SolrarenSDKError.newBuilder(100005)
                        .setClientMessage("SdkLoginInfoEmpty")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        // Same unknown-type rejection as loginSdkAccount, with the same code 100007.
        if(BaseAdditionAccount.AccountType.ACCOUNT_TYPE_UNKNOW.equals(verifyInfo.getAccountType())){
            if(callback != null){
                callback.onFail(SolrarenSDKError.newBuilder(100007)
                        .setClientMessage("cannotLoginWithUnknowAccuntType")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        JSONObject jsonRequestObject = new JSONObject();


        JSONObject linkObject = new JSONObject();

        try {
            linkObject.put("type", verifyInfo.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (verifyInfo.getAccountId() != null) {
            try {
                linkObject.put("id", verifyInfo.getAccountId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject authObject = new JSONObject();
        try {
            authObject.put("method", verifyInfo.getAuthorizeType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // params are the platform's login params as returned, with no authCode or force added,
            // unlike the login and bind bodies.
            authObject.put("params", verifyInfo.getLoginParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            linkObject.put("auth", authObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // package_info carries the game content version, the package name and the app version
        // code; the code is sent as a string, so version code 42 becomes "42".
        JSONObject packageInfoObject = new JSONObject();
        try {
            packageInfoObject.put("game_version", GameConfigManager.getInstance().getGameContentVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            packageInfoObject.put("package_name", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {

            packageInfoObject.put("package_version", "" + PackageUtil.getAppVersionCode(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Top level of the verify body: device_info, link_account, package_info and a timestamp in
        // seconds, with no create_account field.
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("device_info", jsonRequestObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            dataObject.put("link_account", linkObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            dataObject.put("package_info", packageInfoObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            dataObject.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the last field is put, as in the login and bind requests.
        WebUtil.encryptSHA256(dataObject);

        Call<SDKServerResponse> verifyCall = SdkUrlManager.getAccountRetrofit().create(UserVerifyRequest.class)
                .userVerify(HeaderManager.getInstance().getHeadersMap(), dataObject.toString());
        SDKRetrofitHelper.getInstance().retryEnqueue(verifyCall, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public long onRetryDelay(int retryTimes) {
                        return 0;
                    }

                    @Override
                    public void onResponse(final Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {
                        LogUtil.i("userVerify onResponse");
                        if (response.isSuccessful()) {
                            LogUtil.i("userVerify code 200");
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                String dataStr = response.body().getData();
                                LogUtil.i("userVerify data:" + dataStr);
                                try {
                                    // optString gives "" for a missing key, so an answer lacking,
                                    // say, openId still builds a result with an empty openId
                                    // instead of failing.
                                    JSONObject jsonObject = new JSONObject(dataStr);
                                    String authCode = jsonObject.optString("authCode");
                                    String uid = jsonObject.optString("uid");
                                    String puid = jsonObject.optString("puid");
                                    String openId = jsonObject.optString("openId");
                                    String unionId = jsonObject.optString("unionId");
                                    String phoneNum = jsonObject.optString("phoneNum");
                                    if (callback != null) {
                                        SolrarenSDKAccessToken.UserVerifyResult result = new SolrarenSDKAccessToken.UserVerifyResult(authCode,
                                                uid,
                                                puid,
                                                openId,
                                                unionId,
                                                phoneNum);
                                        // The account built from the verify result goes straight
                                        // to the callback; nothing is stored or written to headers
                                        // on this path.
                                        callback.onSucceed(CommonAccount.parseUserVerify(result));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (callback != null) {
                                        callback.onFail(SolrarenSDKError.newBuilder(100011)
                                                .setClientMessage("userVerifySDKParseDataError")
                                                .setDomainCode(0)
                                                .setDomainMessage("userVerifySDKParseDataError")
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                }
                            } else {
                                LogUtil.i("userVerify code not 0");
                                if (response.body().getState() == null) {
                                    if(callback != null){
                                        callback.onFail(SolrarenSDKError.newBuilder(100008)
                                                .setClientMessage("userVerifySDKStateEmpty")
                                                .setErrorDomain("SDKErrorDomainSDKClient")
                                                .build());
                                    }
                                } else {
                                    if(callback != null){
                                        callback.onFail(SolrarenSDKError.newBuilder(100008)
                                                .setClientMessage("userVerifySDKCodeError")
                                                .setDomainCode(response.body().getState().getCode())
                                                .setDomainMessage(response.body().getState().getMsg())
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                }
                            }
                        } else {
                            LogUtil.i("userVerify code not 200");
                            if(callback != null){
                                String errorBody = null;
                                try {
                                    errorBody = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if(errorBody == null){
                                    errorBody = "userVerifyHttpCodeError";
                                }
                                callback.onFail(SolrarenSDKError.newBuilder(100009)
                                        .setClientMessage("userVerifyHttpCodeError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(errorBody)
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable th) {
                        LogUtil.i("userVerify onFailure:" + th);
                        th.printStackTrace();
                        if (callback != null)
                            callback.onFail(SolrarenSDKError.newBuilder(100010)
                                    .setClientMessage("userVerifyError:" + th)
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build());
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTimes) {

                    }
                }, 0);
    }

    /**
     * Reports the init timeout from loginAdditionAccount as error 10022, logged under the same
     * event name that runLoginTask uses for other login failures.
     */
    private void callbackLoginFailed(LoginListener mLoginListener) {
        final SolrarenSDKError error = SolrarenSDKError.newBuilder(10022)
                .setClientMessage("SDK not init")
                .setErrorDomain("SDKErrorDomainSDKClient")
                .build();
        SolrarenSDKEvents.logSDKError("SDK_loginAdditionAccountFail",
                new HashMap() {
                    {
                        put("error", error);
                    }
                },
                error,
                new SolrarenSDKModuleInfo("sdk", "login"));
        mLoginListener.onFail(error);
        LogUtil.e("SDK not init with login");
    }

    /**
     * Looks the delegate up by the type's name and asks it for the platform manager; a type with
     * no delegate, or whose delegate failed to register, yields null.
     */
    private BaseAdditionLoginManager getAdditionLoginManager(BaseAdditionAccount.AccountType accountType) {
        LoginDelegate delegate = loginManagerDelegateMap.get(accountType.getName());
        if (delegate == null) {
            return null;
        }
        return delegate.getInstance();
    }

    /**
     * Holder class: the instance is created when getInstance first touches this class, and class
     * initialization in the JVM builds it exactly once even when the first calls race.
     */
    private static class Instance {
        static CommonLoginManager instance = new CommonLoginManager();
    }

    /**
     * Registers each nested class of AdditionLoginManagerDelegate as a login delegate. A new
     * platform is added by placing a static class with a no-argument constructor that implements
     * LoginDelegate inside that holder. A class that cannot be instantiated or cast is skipped
     * without a trace, and two delegates with the same type name leave whichever
     * getDeclaredClasses lists last.
     */
    private CommonLoginManager() {
        // loginManagerDelegateMap is declared further down, but field initializers run before this
        // constructor body, so the map already exists here.
        Class[] declaredClasses = AdditionLoginManagerDelegate.class.getDeclaredClasses();
        if (declaredClasses != null) {
            for (Class declaredClass : declaredClasses) {
                try {
                    LoginDelegate delegate = (LoginDelegate) declaredClass.newInstance();
                    loginManagerDelegateMap.put(delegate.getLoginType().getName(), delegate);
                } catch (Exception e) {

                }
            }
        }
    }

    public static CommonLoginManager getInstance() {
        return Instance.instance;
    }


    /**
     * Reads the current account from CommonAccountManager, passing a null context.
     */
    @Deprecated
    public CommonAccount getCurrentAccount() {
        return CommonAccountManager.getInstance(null).getCurrentAccount();
    }

    @Deprecated
    public void setCurrentAccount(CommonAccount currentAccount) {
        this.currentAccount = currentAccount;
    }

    /**
     * Preference file and key under which the name of the last successful login type is kept.
     */
    private final String PrefLastLoginType = "PrefLastLoginType";
    private final String KeyLastLoginType = "lastLoginType";

    /**
     * Any error while saving is swallowed, so a preference failure cannot interrupt the success
     * handling in loginSdkAccount.
     */
    private void setPrefLastLoginType(Context context, BaseAdditionAccount.AccountType lastLoginType) {
        try {
            PreferencesUtil.putString(context, PrefLastLoginType, KeyLastLoginType, lastLoginType.getName());
        } catch (Throwable e) {

        }
    }

    /**
     * A listener stays registered until removed; it is called synchronously after each successful
     * login that is not custom-service and after each bind the server confirms, but not for the
     * already-linked shortcut.
     */
    public void addLoginFinishListener(OnLoginFinishedListener listener) {
        listeners.add(listener);
    }

    public void removeLoginFinishListener(OnLoginFinishedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Iterates a copy-on-write snapshot, so a listener may remove itself inside loginFinished
     * without disturbing the loop.
     */
    private void notifyLoginFinishListener() {
        if (listeners.size() > 0) {
            for (OnLoginFinishedListener listener : listeners) {
                listener.loginFinished();
            }
        }
    }

    /**
     * Keyed by AccountType.getName(), filled once in the constructor and read by
     * getAdditionLoginManager.
     */
    private Map<String, LoginDelegate> loginManagerDelegateMap = new HashMap<>();
    /**
     * CopyOnWriteArrayList lets listeners be added or removed from any thread while a notification
     * is iterating.
     */
    private List<OnLoginFinishedListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Pairs an account type with the manager that logs in for it; the constructor calls
     * getLoginType once to form the map key, and getAdditionLoginManager calls getInstance on each
     * lookup.
     */
    interface LoginDelegate {
        BaseAdditionLoginManager getInstance();

        BaseAdditionAccount.AccountType getLoginType();
    }

    public interface OnLoginFinishedListener {
        void loginFinished();
    }

    /**
     * The login tasks turn onCancel into client code 100001 and runLoginTask turns that code back
     * into onCancel, so a cancel survives the trip through the task system.
     */
    public interface LoginListener {
        void onSucceed(CommonAccount currentAccount);

        void onCancel();

        void onFail(SolrarenSDKError error);
    }

    /**
     * onSucceed carries no account; after a server-confirmed bind the updated account has already
     * been saved through CommonAccountManager when it runs.
     */
    public interface BindAccountListener {

        void onSucceed();

        void onCancel();

        void onFail(SolrarenSDKError error);
    }

    /**
     * Only a container: the constructor reads its declared classes, and each nested class here
     * becomes one entry in the delegate map.
     */
    static class AdditionLoginManagerDelegate {

        /**
         * Each delegate returns its platform manager's shared instance and the AccountType whose
         * name is its map key.
         */
        static class WeChatLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return WeChatLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_WECHAT;
            }
        }

        static class FacebookLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return FacebookLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_FACEBOOK;
            }
        }

        static class TwitterLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return TwitterLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_TWITTER;
            }
        }
        static class TapTapLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return TapTapNetLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_TAPTAP;
            }
        }

        static class MobileLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return MobileLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_MOBILE;
            }
        }

        static class EmailLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return EmailLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_EMAIL;
            }
        }

        static class VisitorLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return VisitorLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VISITOR;
            }
        }

        /**
         * Registered like the others; logins of this type are the ones loginSdkAccount keeps out
         * of the stored current account and the finish listeners.
         */
        static class CustomSVCLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return CustomSVCLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_CUSTOM_SVC;
            }
        }

        static class HMSLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return HmsLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_HMS;
            }
        }

        static class QianGuoLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return QianGuoLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_QIANGUO;
            }

        }

        static class DeviceLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return DeviceLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE;
            }
        }

        static class VivoNetDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return VivoNetLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VIVO_NET;
            }
        }

        static class OppoNetDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return OppoNetLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_OPPO_NET;
            }
        }

        static class GoogleLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return GoogleLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_GOOGLE;
            }
        }

        static class AccountLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return AccountLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_ACCOUNT;
            }
        }

        static class NutakuLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return NutakuLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_NUTAKU;
            }
        }

        static class GarveVioLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return GarveVioLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_GARVEVIO;
            }
        }

        static class MarketGroupLoginDelegate implements LoginDelegate {

            @Override
            public BaseAdditionLoginManager getInstance() {
                return MarketGroupLoginManager.getInstance();
            }

            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_MARKET_GROUP;
            }
        }
    }

    /**
     * Plain login with the custom-service flag false, so it waits for SDK init before running
     * LoginAdditionAccountTask.
     */
    public void loginAdditionAccount(Activity context, BaseAdditionAccount.AccountType accountType, boolean createBySDK, String createByAgent, LoginListener callback) {
        loginAdditionAccount(context, accountType, createBySDK, createByAgent, false, callback);
    }

    //是否使用客服账号
    public void loginAdditionAccount(Activity context, BaseAdditionAccount.AccountType accountType, boolean createBySDK, String createByAgent, boolean isCSer, LoginListener callback) {

        // Retention dates and events are handled on every call, before the init check and whether
        // or not the login later succeeds.
        initRetention(context);
        Class<? extends BaseTask> taskClass = isCSer? LoginCustomServiceTask.class : LoginAdditionAccountTask.class;
        // Custom-service logins (isCSer true) are always treated as initialized here, because
        // LoginCustomServiceTask is an AppinitDependentSingleTask. Only the plain path waits on
        // SolrarenSDKCore.isHasInit(). Example: isCSer=true with init unfinished gives true, while
        // isCSer=false with init unfinished gives false.
        isSDKInitSuccess = !isCSer && !SolrarenSDKCore.getInstance().isHasInit() ? false:true;
        // Init done, or a custom-service login: runLoginTask is called directly on the calling
        // thread.
        if(isSDKInitSuccess){
            runLoginTask(taskClass, context, accountType, createBySDK, createByAgent, callback);
        }else{
            // Waiting starts from zero for this call; the same field is advanced by the
            // main-thread runnable below.
            sumLoginWaitTime = 0;
            // Off the main thread the calling thread blocks in a polling loop; on the main thread
            // the check is instead re-posted with a delay of 100 so that thread is not held.
            if(!ThreadUtil.isOnMainThread()){
                // wait up to 5 seconds for the SDK to finish initializing
                while(true){
                    // Trace: each pass sleeps 100 ms, adds 100 and re-reads init; on the 50th pass
                    // the sum reaches 5000 and the loop breaks before reading again, so init is
                    // re-read 49 times over about five seconds.
                    if(isSDKInitSuccess==true){
                        break;
                    }
                    SystemClock.sleep(100);
                    sumLoginWaitTime += 100;
                    if(sumLoginWaitTime>=5000){
                        break;
                    }
                    isSDKInitSuccess = SolrarenSDKCore.getInstance().isHasInit();
                }
                // Success after waiting runs the task on this background thread; otherwise error
                // 10022 is reported from here.
                if(isSDKInitSuccess==true){
                    runLoginTask(taskClass, context, accountType, createBySDK, createByAgent, callback);
                    return;
                }
                callbackLoginFailed(callback);
                return;
            }
            // The first check runs after the initial delay; each failed check adds 100 and
            // re-posts while the sum is below 5000, so there are at most 50 checks before
            // callbackLoginFailed, the 50th leaving the sum at exactly 5000.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    isSDKInitSuccess = SolrarenSDKCore.getInstance().isHasInit();
                    if (isSDKInitSuccess == true) {
                        runLoginTask(taskClass, context, accountType, createBySDK, createByAgent, callback);
                    } else {
                        sumLoginWaitTime += 100;
                        if (sumLoginWaitTime < 5000) {
                            ThreadUtil.runOnMainThread(this, 100);
                        } else {
                            callbackLoginFailed(callback);
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * Picks the platform manager from the account type stored in the current access token and lets
     * it log out; with no token the callback gets onFail(null).
     */
    public void logout(Activity context, @NonNull BaseAdditionLoginManager.AdditionLogoutListener logoutCallback) {
        SolrarenSDKAccessToken token = SolrarenSDKAccessToken.currentAccessToken();
        if (token != null) {
            BaseAdditionLoginManager loginManager = CommonLoginManager.getInstance().getAdditionLoginManager(BaseAdditionAccount.AccountType.parse(token.getAccount_type()));
            loginManager.logout(context, logoutCallback);
        } else {
            logoutCallback.onFail(null);
        }
    }

    /**
     * Wraps the login arguments in a start info for the chosen task class and maps the task result
     * back onto LoginListener; a null callback discards the result after the task finishes.
     */
    private void runLoginTask(Class<? extends BaseTask> taskClass, Activity context, BaseAdditionAccount.AccountType accountType, boolean createBySDK, String createByAgent, final LoginListener callback) {
        BaseTask.runTask(taskClass, new LoginAdditionAccountStartInfo(context, accountType, createBySDK, createByAgent), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(final TaskResult<CommonAccount> finishMessage) {
                if (callback == null) {
                    return;
                }
                if (finishMessage.isFinish()) {
                    final CommonAccount commonAccount = finishMessage.getFinishResult();
                    SolrarenSDKEvents.logSDKInfo("SDK_loginAdditionAccountSucceed",
                            new HashMap<String, String>() {
                                {
                                    if (commonAccount != null) {
                                        put("accountId", commonAccount.getGameAccountId());
                                    }
                                }
                            },
                            new SolrarenSDKModuleInfo("sdk", "login"));
                    callback.onSucceed(finishMessage.getFinishResult());
                } else {
                    SolrarenSDKEvents.logSDKError("SDK_loginAdditionAccountFail",
                            new HashMap() {
                                {
                                    put("error", finishMessage.getErrorResult());
                                }
                            },
                            finishMessage.getErrorResult(),
                            new SolrarenSDKModuleInfo("sdk", "login"));
                    // 100001 is the code both login tasks produce for a cancel, so it is turned
                    // back into onCancel; any other code stays a failure.
                    if (finishMessage.getErrorResult().getClientCode() == 100001) {
                        callback.onCancel();
                    } else {
                        callback.onFail(finishMessage.getErrorResult());
                    }
                }
            }
        });
    }

    /**
     * Reads the type name saved by setPrefLastLoginType and parses it; a null context or nothing
     * saved gives null. Each call logs the result, using "notFound" when there is none.
     */
    public BaseAdditionAccount.AccountType getLastLoginType(Context context) {
        BaseAdditionAccount.AccountType lastLoginType = null;
        if (context != null) {
            String type_name = PreferencesUtil.getString(context, PrefLastLoginType, KeyLastLoginType, null);
            if (!StringUtil.isBlank(type_name)) {
                lastLoginType = BaseAdditionAccount.AccountType.parse(type_name);
            }
        }

        Map<String, String> map = new HashMap<>();
        if (lastLoginType != null)
            map.put("lastAccountType", lastLoginType.getName());
        else
            map.put("lastAccountType", "notFound");

        SolrarenSDKEvents.logSDKInfo("SDK_getLastLoginType",
                map,
                new SolrarenSDKModuleInfo("sdk", "login"));

        return lastLoginType;
    }

    /**
     * Fetches the server's list of accounts linked to the signed-in game account, rebuilds the
     * current account's linked-account list and has_password flag from it, saves the account, and
     * hands the list to the callback as SDK third-party accounts.
     */
    public void linkAccountInfo(final SolrarenSDKCallback<List<SolrarenSDKThirdPartyAccount>> callback, final Context context) {
        // The device-id header is put before the header map is taken for the call below, so this
        // request includes it.
        HeaderManager.getInstance().putHeader("device-id", Puid.getPuid(context));
        // The request body is an empty string.
        Call<SDKServerResponse> infoCall = SdkUrlManager.getAccountRetrofit().create(LinkAccountInfoRequest.class)
                .linkAccountInfo(HeaderManager.getInstance().getHeadersMap(), "");
        SDKRetrofitHelper.getInstance().retryEnqueue(infoCall, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(final Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                String dataStr = response.body().getData();
                                LogUtil.i("linkAccountInfo data:" + dataStr);
                                try {
                                    List<SolrarenSDKThirdPartyAccount> accountList = new ArrayList<>();
                                    JSONObject dataObject = new JSONObject(dataStr);
                                    // This endpoint names the array link_accounts, where the bind
                                    // response uses linkAccounts. Without the key, the callback
                                    // still gets an empty list and the stored account is not
                                    // touched.
                                    if (dataObject.has("link_accounts")) {
                                        JSONArray linkAccounts = dataObject.getJSONArray("link_accounts");
                                        CommonAccount currentAccount = CommonAccountManager.getInstance(context).getCurrentAccount();
                                        if (currentAccount != null) {
                                            currentAccount.linkAccountInfos.clear();
                                        }
                                        for (int i = 0; i < linkAccounts.length(); i++) {
                                            JSONObject linkAccount = linkAccounts.getJSONObject(i);
                                            String type = linkAccount.optString("type");
                                            String id = linkAccount.optString("id");
                                            String nickname;
                                            String avatar;
                                            String email;
                                            if (linkAccount.has("params")) {
                                                JSONObject params = linkAccount.getJSONObject("params");
                                                nickname = params.optString("nickname");
                                                avatar = params.optString("avatar");
                                                email = params.optString("email");
                                            } else {
                                                email = "";
                                                nickname = "";
                                                avatar = "";
                                            }
                                            accountList.add(new SolrarenSDKThirdPartyAccount.Builder()
                                                    .setType(SolrarenSDKAccountType.parse(type))
                                                    .setId(id)
                                                    .setAvatar(avatar)
                                                    .setNickname(nickname)
                                                    .setEmail(email)
                                                    .build());
                                            if (currentAccount != null) {
                                                currentAccount.linkAccountInfos.add(new CommonAccount.LinkAccountInfo(id, type, nickname, avatar, email));
                                            }
                                        }
                                        if (currentAccount != null) {
                                            // optBoolean gives false when has_password is absent.
                                            currentAccount.setHas_password(dataObject.optBoolean("has_password"));
                                        }
                                        CommonAccountManager.getInstance(context).setCurrentAccount(currentAccount, true);
                                    }
                                    // Success is reported whether or not link_accounts was
                                    // present.
                                    if (callback != null) {
                                        callback.success(accountList);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (callback != null) {
                                        // Every failure from this method uses code -1 except
                                        // transport failures, which use 100010.
                                        callback.failure(SolrarenSDKError.newBuilder(-1)
                                                .setDomainCode(-1)
                                                .setDomainMessage("data parse error")
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                }
                            } else {
                                LogUtil.i("linkAccountInfo code not 0");
                                if (response.body().getState() == null) {
                                    if (callback != null) {
                                        callback.failure(SolrarenSDKError.newBuilder(-1)
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .setDomainMessage("linkAccountInfo state is null")
                                                .build());
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.failure(SolrarenSDKError.newBuilder(-1)
                                                .setDomainCode(response.body().getState().getCode())
                                                .setDomainMessage(response.body().getState().getMsg())
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                }
                            }
                        } else {
                            LogUtil.i("linkAccountInfo code not 200");
                            if (callback != null) {
                                String errorBody = null;
                                try {
                                    errorBody = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (errorBody == null) {
                                    errorBody = "linkInfoHttpCodeError";
                                }
                                callback.failure(SolrarenSDKError.newBuilder(-1)
                                        .setClientMessage("LinkInfoHttpCodeError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(errorBody)
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        LogUtil.i("linkAccountInfo onFailure:" + t);
                        t.printStackTrace();
                        if (callback != null) {
                            callback.failure(SolrarenSDKError.newBuilder(100010)
                                    .setClientMessage("linkInfoError:" + t)
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build());
                        }
                    }

                    @Override
                    public long onRetryDelay(int retryTimes) {
                        return 5000;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTimes) {

                    }
                }, 0);
    }

    /**
     * Carries the login arguments into a task: createAccount holds createBySDK and activeCode
     * holds createByAgent, and the tasks pass them back to innerLoginAdditionAccount unchanged.
     */
    static class LoginAdditionAccountStartInfo extends BaseTaskStartInfo {

        private BaseAdditionAccount.AccountType accountType;
        private boolean createAccount;
        private String activeCode;

        LoginAdditionAccountStartInfo(Activity context, BaseAdditionAccount.AccountType accountType, boolean createBySDK, String createByAgent) {
            super(context);
            this.accountType = accountType;
            this.createAccount = createBySDK;
            this.activeCode = createByAgent;
        }


        BaseAdditionAccount.AccountType getAccountType() {
            return accountType;
        }

        String getActiveCode() {
            return activeCode;
        }

        boolean isCreateAccount() {
            return createAccount;
        }
    }

    /**
     * Task used when isCSer is false; loginAdditionAccount starts it only once SDK init is done.
     * The context comes back from the start info as an Activity because
     * LoginAdditionAccountStartInfo is constructed from one.
     */
    public static class LoginAdditionAccountTask extends SingleTask<LoginAdditionAccountStartInfo, CommonAccount> {

        @Override
        public String getTaskName() {
            return "LoginAdditionAccountTask";
        }

        @Override
        protected void onStart(LoginAdditionAccountStartInfo taskStartInfo, final CallbackHelper callbackHelper) {
            // Runs innerLoginAdditionAccount and maps its three outcomes onto the task helper's
            // finish and error.
            CommonLoginManager.getInstance().innerLoginAdditionAccount((Activity) taskStartInfo.getContext(), taskStartInfo.getAccountType(), taskStartInfo.isCreateAccount(), taskStartInfo.getActiveCode(), new LoginListener() {
                @Override
                public void onSucceed(CommonAccount currentAccount) {
                    callbackHelper.onFinish(currentAccount);
                }

                @Override
                public void onCancel() {
                    // A cancel becomes error 100001 because the task helper offers only finish and
                    // error; runLoginTask maps that code back to onCancel.
                    callbackHelper.onError(SolrarenSDKError.newBuilder(100001)
                            .setClientMessage("Operate Canceled")
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }

                @Override
                public void onFail(SolrarenSDKError error) {
                    callbackHelper.onError(error);
                }
            });
        }
    }

    /**
     * Task used for custom-service logins; the login starts only in onAppinitFinish, and its
     * cancel and failure mapping matches LoginAdditionAccountTask.
     */
    public static class LoginCustomServiceTask extends AppinitDependentSingleTask<LoginAdditionAccountStartInfo, CommonAccount> {

        @Override
        public String getTaskName() {
            return "LoginAdditionAccountTask";
        }

        @Override
        protected boolean onAppinitError(LoginAdditionAccountStartInfo taskStartInfo, SolrarenSDKError error) {
            return false;
        }

        @Override
        protected void onAppinitFinish(LoginAdditionAccountStartInfo taskStartInfo, final CallbackHelper callbackHelper) {
            CommonLoginManager.getInstance().innerLoginAdditionAccount((Activity) taskStartInfo.getContext(), taskStartInfo.getAccountType(), taskStartInfo.isCreateAccount(), taskStartInfo.getActiveCode(), new LoginListener() {
                @Override
                public void onSucceed(CommonAccount currentAccount) {
                    callbackHelper.onFinish(currentAccount);
                }

                @Override
                public void onCancel() {
                    callbackHelper.onError(SolrarenSDKError.newBuilder(100001)
                            .setClientMessage("Operate Canceled")
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }

                @Override
                public void onFail(SolrarenSDKError error) {
                    callbackHelper.onError(error);
                }
            });
        }
    }

    /**
     * Device-bound account: the given device id serves as both account id and token, login params
     * are an empty object, and there is no nickname.
     */
    public static class DeviceAccount extends BaseAdditionAccount<String> {
        String deviceId;

        public DeviceAccount(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public AccountType getAccountType() {
            return AccountType.ACCOUNT_TYPE_DEVICE;
        }

        @Override
        public JSONObject getLoginParams() {
            JSONObject jsonObject = new JSONObject();
            return jsonObject;
        }

        @Override
        public String getAccountId() {
            return deviceId;
        }

        @Override
        public String getAccountToken() {
            return deviceId;
        }

        @Override
        public String getNickName() {
            return null;
        }
    }

    /**
     * Keeps three retention dates in preferences, set on the first call when any is missing, and
     * logs login_retentionDay1, login_retentionDay3 or login_retentionDay7 when a later call falls
     * exactly on the matching date. A missed day never fires afterwards, because only equality
     * with today's date counts.
     */
    private void initRetention(Context context){
        String nextTime_two = PreferencesUtil.getString(context, PRE_NAME, KEY_FIRST_LOGIN_NEXT_TWO_DATE, null);
        String nextTime_three = PreferencesUtil.getString(context, PRE_NAME, KEY_FIRST_LOGIN_NEXT_THREE_DATE, null);
        String nextTime_seven = PreferencesUtil.getString(context, PRE_NAME, KEY_FIRST_LOGIN_NEXT_SEVEN_DATE, null);
        // Dates are compared as yyyyMMdd strings in the default time zone, so equal strings mean
        // the same calendar day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        Date loginTime = new Date(System.currentTimeMillis()) ;
        String loginTime_str = dateFormat.format(loginTime);

        // If any of the three dates is missing, all three are recomputed from today, which also
        // restarts the schedule for dates already stored; no event is logged on that call.
        if(StringUtil.isBlank(nextTime_two)||StringUtil.isBlank(nextTime_three)||StringUtil.isBlank(nextTime_seven)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(loginTime);
            // The default lenient Calendar rolls past the month end, so the last day of a month
            // plus one gives the first of the next. Offsets are 1, 6 and 2 days for the two, seven
            // and three keys, matching day 1, day 7 and day 3 after the first login.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            Date nextTime_two_date = calendar.getTime();
            nextTime_two = dateFormat.format(nextTime_two_date);
            PreferencesUtil.putString(context, PRE_NAME, KEY_FIRST_LOGIN_NEXT_TWO_DATE, nextTime_two);

            Calendar calendar_next_seven = Calendar.getInstance();
            calendar_next_seven.setTime(loginTime);
            calendar_next_seven.set(Calendar.DATE, calendar_next_seven.get(Calendar.DATE) + 6);
            Date nextTime_seven_date = calendar_next_seven.getTime();
            nextTime_seven = dateFormat.format(nextTime_seven_date);
            PreferencesUtil.putString(context, PRE_NAME, KEY_FIRST_LOGIN_NEXT_SEVEN_DATE, nextTime_seven);

            Calendar calendar_next_three = Calendar.getInstance();
            calendar_next_three.setTime(loginTime);
            calendar_next_three.set(Calendar.DATE, calendar_next_three.get(Calendar.DATE) + 2);
            Date nextTime_three_date = calendar_next_three.getTime();
            nextTime_three = dateFormat.format(nextTime_three_date);
            PreferencesUtil.putString(context, PRE_NAME, KEY_FIRST_LOGIN_NEXT_THREE_DATE, nextTime_three);
        }else{
            // Each milestone is checked separately: with its flag unset and today equal to its
            // date, the event is logged and the flag set so it fires at most once; otherwise only
            // a log line is written.
            boolean logged_two = PreferencesUtil.getBoolean(context, PRE_NAME, KEY_FINISH_TWO_RETENTION, false);
            if(!logged_two) {
                if (nextTime_two.equals(loginTime_str)) {
                    PreferencesUtil.putBoolean(context, PRE_NAME, KEY_FINISH_TWO_RETENTION, true);
                    SolrarenSDKEvents.logCustomEvent("login_retentionDay1", null);
                } else {
                    LogUtil.i("logAFEvent---no next two");
                }
            } else {
                LogUtil.i("logAFEvent---sdk_login_retention_2 had logged");
            }

            boolean logged_three = PreferencesUtil.getBoolean(context, PRE_NAME, KEY_FINISH_THREE_RETENTION, false);
            if(!logged_three) {
                if (nextTime_three.equals(loginTime_str)) {
                    PreferencesUtil.putBoolean(context, PRE_NAME, KEY_FINISH_THREE_RETENTION, true);
                    SolrarenSDKEvents.logCustomEvent("login_retentionDay3", null);
                } else {
                    LogUtil.i("logAFEvent---no next three");
                }
            } else {
                LogUtil.i("logAFEvent---sdk_login_retention_3 had logged");
            }

            boolean logged_seven = PreferencesUtil.getBoolean(context, PRE_NAME, KEY_FINISH_SEVEN_RETENTION, false);
            if(!logged_seven) {
                if (nextTime_seven.equals(loginTime_str)) {
                    PreferencesUtil.putBoolean(context, PRE_NAME, KEY_FINISH_SEVEN_RETENTION, true);
                    SolrarenSDKEvents.logCustomEvent("login_retentionDay7", null);
                } else {
                    LogUtil.i("logAFEvent---no next seven");
                }
            } else {
                LogUtil.i("logAFEvent---sdk_login_retention_7 had logged");
            }
        }
    }


}
