/*
 * Exposes the SDK's login, link, session-token, password and linked-account operations through one
 * lazily created singleton. Nearly every public method copies its arguments into a task start
 * info, hands a command class to BaseTask.runTask, and handles the outcome in a FinishListner.
 * Login and link outcomes go through the static report helpers into logEventLogin and
 * logEventLink. Those shared paths log analytics events, refresh attribution data with
 * sendUpdateHMInfo and sendUpdateFbEmail, and then answer the caller. The remaining operations log
 * their own success and failure events inline, choosing the client or server error code and
 * message by the error's domain string.
 */
package com.solraren.authcore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.IPublic;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.addition_event.HMHelper;
import com.solraren.addition_event.MarketManager;
import com.solraren.addition_event.ThinkingManager;
import com.solraren.authcore.info.ChangePasswordRequest;
import com.solraren.authcore.info.FacebookLinkRequest;
import com.solraren.authcore.info.FetchLinkedAccountRequest;
import com.solraren.authcore.info.FetchLinkedAccountResult;
import com.solraren.authcore.info.LinkRequest;
import com.solraren.authcore.info.LinkResult;
import com.solraren.authcore.info.LinkWithAccountRequest;
import com.solraren.authcore.info.LinkWithEmailRequest;
import com.solraren.authcore.info.LinkWithMobileRequest;
import com.solraren.authcore.info.LoginWithAccountRequest;
import com.solraren.authcore.info.LoginWithCustomSVC;
import com.solraren.authcore.info.LoginWithDeviceRequest;
import com.solraren.authcore.info.LoginWithEmailRequest;
import com.solraren.authcore.info.LoginWithFacebookRequest;
import com.solraren.authcore.info.LoginWithGooglePlayGameRequest;
import com.solraren.authcore.info.LoginWithHmsRequest;
import com.solraren.authcore.info.LoginWithMobileRequest;
import com.solraren.authcore.info.LoginWithOppoNetRequest;
import com.solraren.authcore.info.LoginWithTapTapRequest;
import com.solraren.authcore.info.LoginWithTwitterRequest;
import com.solraren.authcore.info.LoginWithVisitorRequest;
import com.solraren.authcore.info.LoginWithWeChatRequest;
import com.solraren.authcore.info.SolrarenSDKLoginRequest;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.core.transform.SolrarenTransMaker;
import com.solraren.sdk.commond.Info.AccountLoginStartInfo;
import com.solraren.sdk.commond.Info.ChangeBindPhoneInfo;
import com.solraren.sdk.commond.Info.ChangePasswordStartInfo;
import com.solraren.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.solraren.sdk.commond.Info.LinkFacebookStartInfo;
import com.solraren.sdk.commond.Info.LogUnlinkInfo;
import com.solraren.sdk.commond.Info.LoginInfo;
import com.solraren.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.solraren.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.solraren.sdk.commond.Info.TokenStartInfo;
import com.solraren.sdk.commond.task.CmdChangeBindPhone;
import com.solraren.sdk.commond.task.CmdChangePassword;
import com.solraren.sdk.commond.task.CmdClearLoginInfo;
import com.solraren.sdk.commond.task.CmdFetchEmailAuthCode;
import com.solraren.sdk.commond.task.CmdGetMobileAuthCode;
import com.solraren.sdk.commond.task.CmdLinkAccount;
import com.solraren.sdk.commond.task.CmdLinkAccountInfo;
import com.solraren.sdk.commond.task.CmdLinkEmail;
import com.solraren.sdk.commond.task.CmdLinkFacebook;
import com.solraren.sdk.commond.task.CmdLinkGooglePlayGame;
import com.solraren.sdk.commond.task.CmdLinkHms;
import com.solraren.sdk.commond.task.CmdLinkMobile;
import com.solraren.sdk.commond.task.CmdLinkTapTap;
import com.solraren.sdk.commond.task.CmdLinkTwitter;
import com.solraren.sdk.commond.task.CmdLinkWeChat;
import com.solraren.sdk.commond.task.CmdLogUnlink;
import com.solraren.sdk.commond.task.CmdLogin;
import com.solraren.sdk.commond.task.CmdLoginAccount;
import com.solraren.sdk.commond.task.CmdLoginCustomSVC;
import com.solraren.sdk.commond.task.CmdLoginDevice;
import com.solraren.sdk.commond.task.CmdLoginEmail;
import com.solraren.sdk.commond.task.CmdLoginFacebook;
import com.solraren.sdk.commond.task.CmdLoginGoogle;
import com.solraren.sdk.commond.task.CmdLoginHms;
import com.solraren.sdk.commond.task.CmdLoginMarketGroupPlatform;
import com.solraren.sdk.commond.task.CmdLoginMobile;
import com.solraren.sdk.commond.task.CmdLoginNutaku;
import com.solraren.sdk.commond.task.CmdLoginOppoNet;
import com.solraren.sdk.commond.task.CmdLoginGarveVio;
import com.solraren.sdk.commond.task.CmdLoginTapTap;
import com.solraren.sdk.commond.task.CmdLoginTwitter;
import com.solraren.sdk.commond.task.CmdLoginVisitor;
import com.solraren.sdk.commond.task.CmdLoginWeChat;
import com.solraren.sdk.commond.task.CmdLogout;
import com.solraren.sdk.commond.task.CmdResetPasswordWithEmail;
import com.solraren.sdk.commond.task.CmdResetPasswordWithMobile;
import com.solraren.sdk.commond.task.CmdValidateToken;
import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.login.CommonLoginManager;
import com.solraren.sdk.login.account.CommonAccount;
import com.solraren.sdk.login.account.CommonAccountManager;
import com.solraren.sdk.qianguo.CmdLoginQianGuo;
import com.solraren.sdk.realname.SolrarenSDKRealNameManager;
import com.solraren.sdk.service.LDSDKManager;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.solraren.sdk.task.TaskResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录类
 */

public class SolrarenSDKLoginManager implements IPublic {

    // 供任务回调使用的上报入口
    static void reportLink(SolrarenSDKLoginManager manager, SolrarenSDKCallback<LinkResult> callback, TaskResult<CommonAccount> taskResult, SolrarenSDKAccountType account_type, Context context) {
        // Fills in the link defaults through the private four-argument overload: no bonus
        // parameter is added, and the HM update is sent with its flag set to true.
        manager.logEventLink(callback, taskResult, account_type, context);
    }

    /**
     * Passes bonus and needSendHm through unchanged. linkFacebook and linkEmail use this path to
     * forward their "1" bonus test and their own needSendHm value.
     */
    static void reportLinkWithOptions(SolrarenSDKLoginManager manager, SolrarenSDKCallback<LinkResult> callback, TaskResult<CommonAccount> taskResult, SolrarenSDKAccountType account_type, boolean bonus, boolean needSendHm, Context context) {
        manager.logEventLink(callback, taskResult, account_type, bonus, needSendHm, context);
    }

    /**
     * Plain login report. The private overload fixes userVerify and verifyToken to false, so the
     * full success path runs: the login event, real-name phone state, marketing ids, the register
     * report for new accounts, HM info, attribution and push setup.
     */
    static void reportLogin2(SolrarenSDKLoginManager manager, SolrarenSDKCallback<SolrarenSDKLoginResult> callback, TaskResult<CommonAccount> taskResult, SolrarenSDKAccountType account_type, Context context) {
        manager.logEventLogin(callback, taskResult, account_type, context);
    }

    /**
     * Used by the email, mobile and WeChat logins to carry the request's userVerify flag.
     * verifySessionToken also uses it, with a null callback and verifyToken true, so a token check
     * is logged as a login without being counted as a registration.
     */
    static void reportLoginWithOptions(SolrarenSDKLoginManager manager, SolrarenSDKCallback<SolrarenSDKLoginResult> callback, TaskResult<CommonAccount> taskResult, SolrarenSDKAccountType account_type, boolean userVerify, Context context, boolean verifyToken) {
        manager.logEventLogin(callback, taskResult, account_type, userVerify, context, verifyToken);
    }

    /**
     * Returns the one shared manager. The JVM initializes the holder class below on the first
     * call, so no manager exists until someone asks for it.
     */
    public static SolrarenSDKLoginManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder idiom: the JVM runs class initialization once and serializes it, which gives lazy,
     * single construction without explicit locking.
     */
    private static class Instance {
        static SolrarenSDKLoginManager instance = new SolrarenSDKLoginManager();
    }

    /**
     * Private, so getInstance is the only way to obtain a manager.
     */
    private SolrarenSDKLoginManager() {
    }

    /**
     * Builds the updateHMInfo payload from the current access token. The email is the last
     * non-blank email among the linked accounts, and the Facebook account's email replaces it when
     * that email is non-blank. Example: linked accounts Email(E1) then Facebook(id 42, email E2)
     * give email E2 and fbLoginId 42. With no token, every field except isWeb2AppUser and country
     * stays empty.
     */
    private Map<String, Object> getUpdateHmParams() {
        // True whenever HMHelper holds any non-blank W2A data. It is sent below as the string "1"
        // or "0", not as a boolean.
        boolean fromWeb2App = !StringUtil.isBlank(HMHelper.getInstance().getW2AData());
        SolrarenSDKAccessToken accessToken = SolrarenSDKAccessToken.currentAccessToken();
        String uid = "";
        String email = "";
        String fbLoginId = "";
        if (accessToken != null && accessToken.getLinkedAccount() != null) {
            // There is no break, so later accounts overwrite earlier ones. When several accounts
            // carry an email, the order of the accounts list decides which one is kept.
            for (SolrarenSDKThirdPartyAccount account : accessToken.getLinkedAccount().getAccounts()) {
                if (!StringUtil.isBlank(account.getEmail())) {
                    email = account.getEmail();
                }
            }
            uid = accessToken.getUid();
            // The Facebook lookup runs after the loop so that its email takes priority over
            // whichever email the loop kept.
            SolrarenSDKThirdPartyAccount facebookAccount = accessToken.getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Facebook);
            if (facebookAccount != null) {
                fbLoginId = facebookAccount.getId();
                if (!StringUtil.isBlank(facebookAccount.getEmail())) {
                    email = facebookAccount.getEmail();  //对于 出现两个id的时候,使用fb的email
                }
            }
        }
        LogUtil.i(String.format("sendUpdateHMInfo email:%s,fbid:%s,uid:%s", email, fbLoginId, uid));
        final Map<String, Object> params = new HashMap<>();
        params.put("isWeb2AppUser", fromWeb2App ? "1" : "0");
        params.put("email", email);
        params.put("fbLoginId", fbLoginId);
        params.put("userId", uid);
        // The phone field is always sent as an empty string by this builder.
        params.put("phone", "");
        // toLowerCase is called directly on the region, so getRegion must return a non-null value
        // or this call throws.
        params.put("country", SolrarenSDKCore.getInstance().getRegion().toLowerCase());
        return params;
    }

    /**
     * Link report with defaults: no bonus, and the HM update is sent.
     */
    private void logEventLink(final SolrarenSDKCallback<LinkResult> callback, TaskResult<CommonAccount> taskResult, SolrarenSDKAccountType account_type, Context context) {
        logEventLink(callback, taskResult, account_type, false, true, context);
    }

    /**
     * Shared completion path for link tasks. When callback is null, everything is skipped,
     * including the events, the HM and attribution updates, and the toast. On success, the account
     * of account_type is looked up in the parsed token to fill third_account_id and the email
     * parameter. On failure, the domain code and message are used only when the domain is exactly
     * SDKErrorDomainSDKServer; every other domain gets the client fields. logEventLogin applies
     * the opposite test, keyed on SDKErrorDomainSDKClient.
     */
    private void logEventLink(final SolrarenSDKCallback<LinkResult> callback, TaskResult<CommonAccount> taskResult, SolrarenSDKAccountType account_type, boolean bonus, boolean needSendHm, Context context) {
        if (callback != null) {
            // isFinish separates a completed task from a failed one. The else branch relies on
            // getErrorResult being set.
            if (taskResult.isFinish()) {
                CommonAccount finishResult = taskResult.getFinishResult();
                // This token is parsed only to read its linked accounts. The callback below
                // receives a token parsed again from the same finishResult.
                SolrarenSDKLoginResult res2 = new SolrarenSDKLoginResult(SolrarenSDKAccessToken.parse(finishResult));
                // getLinkedAccount is dereferenced without a null check, so the token parsed from
                // a finished link must always carry a linked-account holder.
                SolrarenSDKThirdPartyAccount linkedAccount = res2.getAccessToken().getLinkedAccount().getAccountWithType(account_type);
                String account_id = "";
                String email = "";
                // If the linked type is not found in the token, the link still reports success,
                // with an empty id and an empty email.
                if (linkedAccount != null) {
                    account_id = linkedAccount.getId();
                    email = linkedAccount.getEmail();
                }
                Map<String, Object> objectmap = new HashMap<>();
                objectmap.put("account_type", account_type.getName());
                objectmap.put("third_account_id", account_id);
                JSONObject eventParam = new JSONObject();
                // JSONObject.put declares the checked JSONException. For a literal key and a
                // string value it is simply swallowed here, and the event is still logged.
                try {
                    eventParam.put("email", email);
                } catch (JSONException ignore) {

                }
                // bonus is added as the string "1" only when the caller's bonus test passed.
                // Otherwise the key is absent; it is never sent as "0".
                if (bonus) {
                    try {
                        eventParam.put("bonus", "1");
                    } catch (JSONException ignore) {

                    }
                }

                // The JSONObject itself, not its string form, is stored under params.
                objectmap.put("params", eventParam);
                SolrarenSDKEvents.logCustomEvent("sdk_link_succ", objectmap);
                // HM info and the Facebook/email attribution are refreshed before the callback
                // runs. Both are read from SolrarenSDKAccessToken.currentAccessToken(), not from
                // finishResult. needSendHm becomes the event's third argument.
                sendUpdateHMInfo(needSendHm);
                sendUpdateFbEmail();
                callback.success(new LinkResult(SolrarenSDKAccessToken.parse(finishResult)));
            } else {
                // Captured as final so that the anonymous map initializer below can read it.
                final SolrarenSDKError errorResult = taskResult.getErrorResult();
                SolrarenSDKEvents.logCustomEvent("sdk_link_failed", new HashMap<String, Object>() {
                    {
                        put("account_type", account_type.getName());
                        put("errorCode", "SDKErrorDomainSDKServer".equals(errorResult.getErrorDomain()) ? errorResult.getDomainCode() : errorResult.getClientCode());
                        put("errorMsg", "SDKErrorDomainSDKServer".equals(errorResult.getErrorDomain()) ? errorResult.getDomainMessage() : errorResult.getClientMessage());
                    }
                });
                // The callback hears of the failure before the error toast is shown.
                callback.failure(taskResult.getErrorResult());
                SolrarenSDKError.showErrorToast(errorResult, context);
            }
        }
    }

    /**
     * 给服务器上报邮箱和facebook_login_id
     */
    private void sendUpdateFbEmail() {
        // Reads the last reported Facebook id and email, which PreferencesUtil stores under the
        // keys fbLoginId and email, and compares them with the values from the current token. When
        // they differ, or when the account is new, it logs updateUserInfoAttribution and then
        // stores what it sent. A repeat call with unchanged values therefore sends nothing, unless
        // the account is still new.
        String saveFbLoginId = PreferencesUtil.getString(ApplicationContextHolder.get(), "fbLoginId", "");
        String saveEmail = PreferencesUtil.getString(ApplicationContextHolder.get(), "email", "");
        SolrarenSDKAccessToken tk = SolrarenSDKAccessToken.currentAccessToken();
        boolean is_new = false;
        String newId = "";
        String newEmail = "";
        if (tk != null && tk.getLinkedAccount() != null) {
            // is_new forces a report even when both values match the stored ones.
            is_new = tk.isNew_account();
            // Uses the same email rule as getUpdateHmParams: the last non-blank email wins, and
            // the Facebook email overrides it.
            for (SolrarenSDKThirdPartyAccount account : tk.getLinkedAccount().getAccounts()) {
                if (!StringUtil.isBlank(account.getEmail())) {
                    newEmail = account.getEmail();
                }
            }
            SolrarenSDKThirdPartyAccount linkedAccount = tk.getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Facebook);
            if (linkedAccount != null) {
                newId = linkedAccount.getId();
                if (!StringUtil.isBlank(linkedAccount.getEmail())) {
                    newEmail = linkedAccount.getEmail();
                }
            }
        }

        // Example: stored fbLoginId is "" and stored email is E1, and the token has Facebook id 42
        // and no emails. That gives newId 42 and newEmail "". The id differs, so the block runs.
        // newEmail falls back to E1, the event carries E1 and 42, and both values are stored.
        if (is_new || !saveFbLoginId.equals(newId) || !saveEmail.equals(newEmail)) {
            //需要上报
            if (StringUtil.isBlank(saveFbLoginId)) {
                saveFbLoginId = "";
            }
            // A blank current value falls back to the stored one, so a missing value in the token
            // never overwrites what was reported before.
            if (StringUtil.isBlank(newId)) {
                newId = saveFbLoginId;
            }
            if (StringUtil.isBlank(saveEmail)) {
                saveEmail = "";
            }
            if (StringUtil.isBlank(newEmail)) {
                newEmail = saveEmail;
            }
            // When both resolved values are blank, the method returns without logging and without
            // touching the stored values.
            if (StringUtil.isBlank(newEmail) && StringUtil.isBlank(newId)) {
                return;
            }
            final String save_email = newEmail;
            final String save_fbLoginId = newId;
            SolrarenSDKEvents.logCustomEvent("updateUserInfoAttribution", new HashMap<String, Object>() {
                {
                    put("email", save_email);
                    put("fbLoginId", save_fbLoginId);
                }
            });
            // The values are stored only after the event is logged, so the next call compares
            // against what was actually sent.
            PreferencesUtil.putString(ApplicationContextHolder.get(), "fbLoginId", newId);
            PreferencesUtil.putString(ApplicationContextHolder.get(), "email", newEmail);
        }

    }

    /**
     * HM update with the flag set to true. This is the form the normal login path uses.
     */
    private void sendUpdateHMInfo() {
        sendUpdateHMInfo(true);
    }

    /**
     * 游客登录
     *
     * @param context  上下文
     * @param callback 结果回调
     */
    public void loginWithVisitor(final Context context, LoginWithVisitorRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        // A null request is accepted and means no account creation and no active code. The same
        // null handling appears in the Facebook, OppoNet, Google Play Game, device, Twitter and
        // TapTap logins.
        boolean isCreate = request != null && request.isCreateAccount();
        String activeCode = request == null ? null : request.getActiveCode();
        SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, isCreate, activeCode);
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // The captured context, not startInfo.getContext(), is passed on for the error
                // toast.
                reportLogin2(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.Visitor, context);
            }
        };

        // runTask receives the command class, not an instance. This listener is the only route by
        // which the result reaches callback.
        BaseTask.runTask(CmdLoginVisitor.class, startInfo, finishListener);
    }

    /**
     * 账号登录
     *
     * @param context  上下文
     * @param callback 结果回调
     */
    public void loginWithAccount(final Context context, LoginWithAccountRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        // A null request returns immediately. The task never runs and callback is never called, so
        // the caller gets no answer at all.
        if (request == null) {
            return;
        }
        // Unlike linkWithAccount, the create flag and active code come from the request, and the
        // email is forwarded as well.
        AccountLoginStartInfo startInfo = new AccountLoginStartInfo(context, request.isCreateAccount(), request.getActiveCode());
        startInfo.setCustomAccount(request.isCustomAccount());
        startInfo.setAccount(request.getAccount());
        startInfo.setPassword(request.getPassword());
        startInfo.setEmail(request.getEmail());
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {

            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                reportLogin2(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.Account, context);
            }
        };

        BaseTask.runTask(CmdLoginAccount.class, startInfo, finishListener);
    }


    /**
     * 使用自定义SVC登录
     *
     * @param context  上下文
     * @param callback 结果回调
     */
    public void loginWithCustomSVC(final Context context, LoginWithCustomSVC info, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        // Always requests creation, with no active code.
        SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, true, null);
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // This listener reports the result itself instead of calling logEventLogin. A
                // successful custom-SVC login therefore logs only game_account_login_client with
                // token 0, and skips the HM, attribution, marketing-id and push steps. When
                // callback is null, nothing at all is logged.
                if (callback != null) {
                    if (taskResult.isFinish()) {
                        SolrarenSDKEvents.logCustomEvent("game_account_login_client", new HashMap<String, Object>() {
                            {
                                put("account_type", SolrarenSDKAccountType.CUSTOM_SVC.getName());
                                put("token", 0);
                            }
                        });
                        SolrarenSDKLoginResult res = new SolrarenSDKLoginResult(SolrarenSDKAccessToken.parse(taskResult.getFinishResult()));
                        callback.success(res);
                    } else {
                        SolrarenSDKError errorResult = taskResult.getErrorResult();
                        final int sdkErrorCode = errorResult.getClientCode();
                        final String sdkErrorMsg = errorResult.getClientMessage();
                        final int httpErrorCode = errorResult.getDomainCode();
                        final String httpErrorMsg = errorResult.getDomainMessage();

                        SolrarenSDKEvents.logCustomEvent("sdk_login_failed", new HashMap<String, Object>() {
                            {
                                put("account_type", SolrarenSDKAccountType.CUSTOM_SVC.getName());
                                // The client code and message are used only for the
                                // SDKErrorDomainSDKClient domain. Every other domain reports the
                                // domain code and message.
                                put("errorCode", "SDKErrorDomainSDKClient".equals(errorResult.getErrorDomain()) ? sdkErrorCode : httpErrorCode);
                                put("errorMsg", "SDKErrorDomainSDKClient".equals(errorResult.getErrorDomain()) ? sdkErrorMsg : httpErrorMsg);
                            }
                        });
                        callback.failure(taskResult.getErrorResult());
                        SolrarenSDKError.showErrorToast(errorResult, context);
                    }
                }
            }
        };

        BaseTask.runTask(CmdLoginCustomSVC.class, startInfo, finishListener);
    }

    /**
     * Delegates with a null request.
     */
    public void loginWithCustomSVC(Context context, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        loginWithCustomSVC(context, null, callback);
    }

    /**
     * Fire-and-forget: there is no callback, and the task's finish result is only written to the
     * log.
     */
    public void clearLoginInfo(final Context context) {
        BaseTask.runTask(CmdClearLoginInfo.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> taskResult) {
                LogUtil.i(taskResult.getFinishResult());
            }
        });
    }

    /**
     * 账号自动登录
     *
     * @param activity activity
     * @param callback 结果回调
     */
    public void autoLoginAndLink(Activity activity, SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        // Passing Unknow as the type means no preferred provider's name is given to CmdLogin.
        autoLoginAndLink(activity, SolrarenSDKAccountType.Unknow, callback);
    }

    /**
     * 账号自动登录Facebook优先
     *
     * @param activity context
     * @param callback 结果回调
     */
    public void autoLoginAndLinkWithFacebookPriority(Activity activity, SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        Log.i("LManager", "autoLoginAndLinkWithFacebookPriority");
        // Same as autoLoginAndLink, except the Facebook type's name is passed to CmdLogin as the
        // login type.
        autoLoginAndLink(activity, SolrarenSDKAccountType.Facebook, callback);
    }

    /**
     * 账号自动登录WeChat优先
     *
     * @param activity context
     * @param callback 结果回调
     */
    public void autoLoginAndLinkWithWeChatPriority(Activity activity, SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        Log.i("LManager", "autoLoginAndLinkWithWeChatPriority");
        // Passes the WeChat type's name to CmdLogin as the login type.
        autoLoginAndLink(activity, SolrarenSDKAccountType.WeChat, callback);
    }

    /**
     * 账号自动登录GooglePlay优先
     *
     * @param activity context
     * @param callback 结果回调
     */
    public void autoLoginAndLinkWithGooglePlayPriority(Activity activity, SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        Log.i("LManager", "autoLoginAndLinkWithGooglePlayPriority");
        // Passes the Google type's name to CmdLogin as the login type.
        autoLoginAndLink(activity, SolrarenSDKAccountType.Google, callback);
    }

    public void loginWithEmail(final Context context, LoginWithEmailRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        // A null request still runs the task, with an EmailAuthCodeStartInfo whose email, active
        // code and bonus are null and whose create flag is false.
        EmailAuthCodeStartInfo startInfo = request != null ?
                new EmailAuthCodeStartInfo(context,
                        request.isCreateAccount(),
                        request.getActiveCode(),
                        request.getEmail(), null)
                : new EmailAuthCodeStartInfo(context, false, null, null, null);
        // The code, password, user-verify flag and auth code can only be set from a request, so
        // none of them are set when the request is null.
        if(request!=null) {
            startInfo.setCode(request.getCode());
            startInfo.setPassword(request.getPassword());
            startInfo.setUserVerify(request.isUserVerify());
            startInfo.setAuthCode(request.getAuthCode());
        }
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // userVerify and context are read from startInfo when the task finishes. A true
                // userVerify sends the result down the sdk_userVerify_* branch of logEventLogin
                // instead of the full login report. verifyToken is false, so a new account is
                // reported as a registration.
                reportLoginWithOptions(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.Email, startInfo.isUserVerify(), startInfo.getContext(),false);
            }
        };

        BaseTask.runTask(CmdLoginEmail.class, startInfo, finishListener);
    }

    public void loginWithMobile(final Context context, LoginWithMobileRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        // Mirrors loginWithEmail: a null request still runs the task, with a null phone number and
        // no creation.
        MobileAuthCodeStartInfo startInfo = request != null ? new MobileAuthCodeStartInfo(context,
                request.isCreateAccount(),
                request.getActiveCode(),
                request.getPhoneNumber())
                : new MobileAuthCodeStartInfo(context,
                false, null, null);
        if(request!=null) {
            startInfo.setCode(request.getCode());
            // The one-click flag and the password are forwarded together with the code, so the
            // mobile command receives whatever combination the request carries.
            startInfo.setIsOneClickLogin(request.getIsOneClickLogin());
            startInfo.setUserVerify(request.isUserVerify());
            startInfo.setAuthCode(request.getAuthCode());
            startInfo.setPwd(request.getPwd());
        }
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // Reported as Mobile, which makes logEventLogin store this account's id as the
                // real-name phone number.
                reportLoginWithOptions(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.Mobile,startInfo.isUserVerify(), startInfo.getContext(),false);
            }
        };

        BaseTask.runTask(CmdLoginMobile.class, startInfo, finishListener);
    }

    public void loginWithFacebook(final Context context, LoginWithFacebookRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        boolean isCreate = request != null && request.isCreateAccount();
        String activeCode = request == null ? null : request.getActiveCode();
        SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, isCreate, activeCode);
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // Same shape as loginWithVisitor; only the command class and the reported account
                // type differ.
                reportLogin2(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.Facebook, context);
            }
        };

        BaseTask.runTask(CmdLoginFacebook.class, startInfo, finishListener);
    }

    public void loginWithOppoNet(final Context context, LoginWithOppoNetRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        boolean isCreate = request != null && request.isCreateAccount();
        String activeCode = request == null ? null : request.getActiveCode();
        SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, isCreate, activeCode);

        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // The result is reported under OPPO_NET, and logEventLogin looks up that type in
                // the token for the event's third_account_id.
                reportLogin2(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.OPPO_NET, context);
            }
        };

        BaseTask.runTask(CmdLoginOppoNet.class, startInfo, finishListener);
    }

    public void loginWithGooglePlayGame(final Context context, LoginWithGooglePlayGameRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        boolean isCreate = request != null && request.isCreateAccount();
        String activeCode = request == null ? null : request.getActiveCode();
        SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, isCreate, activeCode);
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // Reported as Google; the autoLoginAndLinkWithGooglePlayPriority path uses the
                // same type.
                reportLogin2(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.Google, context);
            }
        };

        BaseTask.runTask(CmdLoginGoogle.class, startInfo, finishListener);
    }

    public void loginWithDevice(final Context context, LoginWithDeviceRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        boolean isCreate = request != null && request.isCreateAccount();
        String activeCode = request == null ? null : request.getActiveCode();
        SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, isCreate, activeCode);
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // Reported as Device, so the event's third_account_id is empty unless the token
                // holds a Device-type linked account.
                reportLogin2(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.Device, context);
            }
        };

        BaseTask.runTask(CmdLoginDevice.class, startInfo, finishListener);
    }

    public void loginWithTwitter(final Context context, LoginWithTwitterRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        boolean isCreate = request != null && request.isCreateAccount();
        String activeCode = request == null ? null : request.getActiveCode();
        SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, isCreate, activeCode);
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                reportLogin2(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.Twitter, context);
            }
        };

        BaseTask.runTask(CmdLoginTwitter.class, startInfo, finishListener);
    }

    public void loginWithWeChat(final Context context, LoginWithWeChatRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        // A null request gives no creation, no active code, no user verification and no auth code.
        SingleLoginTypeStartInfo startInfo = request != null ? new SingleLoginTypeStartInfo(context, request.isCreateAccount(), request.getActiveCode()) : new SingleLoginTypeStartInfo(context, false, null);
        if(request!=null){
            startInfo.setUserVerify(request.isUserVerify());
            startInfo.setAuthCode(request.getAuthCode());
        }
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // As with email and mobile, a true userVerify turns this into a verification
                // report, not a login report.
                reportLoginWithOptions(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.WeChat, startInfo.isUserVerify(), startInfo.getContext(),false);
            }
        };

        BaseTask.runTask(CmdLoginWeChat.class, startInfo, finishListener);
    }

    public void loginWithGarveVio(final Context context, SolrarenSDKLoginRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        // With a null request this asks for account creation, unlike loginWithVisitor and the
        // other third-party logins, which default to no creation.
        SingleLoginTypeStartInfo startInfo = request == null ? new SingleLoginTypeStartInfo(context, true, null) : new SingleLoginTypeStartInfo(context, request.isCreateAccount(), request.getActiveCode());
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                reportLogin2(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.GARVEVIO, startInfo.getContext());
            }
        };

        BaseTask.runTask(CmdLoginGarveVio.class, startInfo, finishListener);
    }

    public void loginWithNutaku(final Context context, SolrarenSDKLoginRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        // A null request requests account creation, as in loginWithGarveVio.
        SingleLoginTypeStartInfo startInfo = request == null ? new SingleLoginTypeStartInfo(context, true, null) : new SingleLoginTypeStartInfo(context, request.isCreateAccount(), request.getActiveCode());
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // The toast context is taken from startInfo, which holds the context passed in.
                reportLogin2(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.NUTAKU, startInfo.getContext());
            }
        };
        BaseTask.runTask(CmdLoginNutaku.class, startInfo, finishListener);
    }

    public void loginWithHms(final Context context, LoginWithHmsRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        // Unlike GarveVio, Nutaku and QianGuo, a null request here means no account creation.
        SingleLoginTypeStartInfo startInfo = request == null ? new SingleLoginTypeStartInfo(context, false, null) : new SingleLoginTypeStartInfo(context, request.isCreateAccount(), request.getActiveCode());
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // Reported as HUAWEI; linkHuaWei links the same type.
                reportLogin2(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.HUAWEI, startInfo.getContext());
            }
        };
        BaseTask.runTask(CmdLoginHms.class, startInfo, finishListener);
    }

    public void loginWithTaptap(final Context context, LoginWithTapTapRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        boolean isCreate = request != null && request.isCreateAccount();
        String activeCode = request == null ? null : request.getActiveCode();
        // A null request means no creation, matching loginWithVisitor.
        SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, isCreate, activeCode);
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                reportLogin2(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.TapTap, context);
            }
        };

        BaseTask.runTask(CmdLoginTapTap.class, startInfo, finishListener);
    }

    public void loginWithQianGuo(final Context context, SolrarenSDKLoginRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        // A null request asks for account creation, as in loginWithGarveVio.
        SingleLoginTypeStartInfo startInfo = request == null ? new SingleLoginTypeStartInfo(context, true, null) : new SingleLoginTypeStartInfo(context, request.isCreateAccount(), request.getActiveCode());
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                reportLogin2(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.QIANGUO, startInfo.getContext());
            }
        };
        BaseTask.runTask(CmdLoginQianGuo.class, startInfo, finishListener);
    }

    // market group
    public void loginWithMarketGroupPlatform(final Context context, SolrarenSDKLoginRequest request, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        // A null request asks for account creation.
        SingleLoginTypeStartInfo startInfo = request == null ? new SingleLoginTypeStartInfo(context, true, null) : new SingleLoginTypeStartInfo(context, request.isCreateAccount(), request.getActiveCode());
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                //根据不同渠道包登录上报不同的accountType
                SolrarenSDKAccountType accountType = SolrarenSDKAccountType.Account;
                // The distributor is read when the task finishes, not when it starts. Only the
                // exact string HUAWEI_CN switches the reported type to HUAWEI. Every other
                // distributor, including null, is reported as Account.
                String distributor = SDKConfigManager.getInstance().getFinalDistributor(context);
                if ("HUAWEI_CN".equals(distributor)) {
                    accountType = SolrarenSDKAccountType.HUAWEI;
                }
                reportLogin2(SolrarenSDKLoginManager.this, callback, taskResult, accountType, startInfo.getContext());
            }
        };
        BaseTask.runTask(CmdLoginMarketGroupPlatform.class, startInfo, finishListener);
    }

    /**
     * Runs CommonLoginManager's relogin flow directly instead of a BaseTask, and answers through
     * its three listener methods. On success it logs only game_account_login_client; the HM,
     * attribution, marketing-id and push steps of logEventLogin do not run. callback is used
     * without a null check in all three outcomes.
     */
    public void reLoginFlow(final Context context, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        CommonAccount currentAccount = CommonAccountManager.getInstance(context).getLastAccount();
        // Captured before the flow starts, so the events name the type of the last used account,
        // or UNKNOW when there is none. getReloginInfo must be non-null for any account that
        // exists.
        final String finalAccount_type = currentAccount != null ? currentAccount.getReloginInfo().getAccountType().getName() : "UNKNOW";
        CommonLoginManager.getInstance().startReloginFlow(context, null, null, new CommonLoginManager.LoginListener() {
            @Override
            public void onCancel() {
                // Cancellation is turned into a client-domain error with code 100001. No analytics
                // event is logged for it.
                SolrarenSDKError error = SolrarenSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build();
                callback.failure(error);
            }

            @Override
            public void onFail(final SolrarenSDKError error) {
                SolrarenSDKEvents.logCustomEvent("sdk_login_failed", new HashMap<String, Object>() {
                    {
                        put("account_type", finalAccount_type);
                        // Same domain rule as the login failures: client fields only for
                        // SDKErrorDomainSDKClient, and domain fields otherwise.
                        put("errorCode", "SDKErrorDomainSDKClient".equals(error.getErrorDomain()) ? error.getClientCode() : error.getDomainCode());
                        put("errorMsg", "SDKErrorDomainSDKClient".equals(error.getErrorDomain()) ? error.getClientMessage() : error.getDomainMessage());
                    }
                });
                callback.failure(error);
            }

            @Override
            public void onSucceed(CommonAccount taskResult) {
                SolrarenSDKEvents.logCustomEvent("game_account_login_client", new HashMap<String, Object>() {
                    {
                        put("account_type", finalAccount_type);
                        put("token", 0);
                    }
                });
                // The account handed to onSucceed is parsed into the token that the caller
                // receives.
                SolrarenSDKLoginResult res = new SolrarenSDKLoginResult(SolrarenSDKAccessToken.parse(taskResult));
                callback.success(res);
            }
        });
    }

    /**
     * Both logout events sit inside the callback check, so with a null callback the task still
     * runs but nothing is reported or toasted.
     */
    public void logout(final Context context, final SolrarenSDKCallback<String> callback) {
        BaseTaskStartInfo info = new BaseTaskStartInfo(context);
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> taskResult) {
                if (callback != null) {
                    if (taskResult.isFinish()) {
                        callback.success(taskResult.getFinishResult());
                        // sdk_logout_succ is logged with null parameters after the callback
                        // returns.
                        SolrarenSDKEvents.logCustomEvent("sdk_logout_succ", null);
                    } else {
                        callback.failure(taskResult.getErrorResult());
                        SolrarenSDKError.showErrorToast(taskResult.getErrorResult(), context);
                        // Errors whose domain is neither of the two known strings still reach the
                        // callback and the toast, but they produce no failure event.
                        if ("SDKErrorDomainSDKClient".equals(taskResult.getErrorResult().getErrorDomain())) {
                            SolrarenSDKEvents.logCustomEvent("sdk_logout_failed", new HashMap<String, Object>() {
                                {
                                    put("errorCode", taskResult.getErrorResult().getClientCode());
                                    put("errorMsg", taskResult.getErrorResult().getClientMessage());
                                }
                            });
                        } else if ("SDKErrorDomainSDKServer".equals(taskResult.getErrorResult().getErrorDomain())) {
                            SolrarenSDKEvents.logCustomEvent("sdk_logout_failed", new HashMap<String, Object>() {
                                {
                                    put("errorCode", taskResult.getErrorResult().getDomainCode());
                                    put("errorMsg", taskResult.getErrorResult().getDomainMessage());
                                }
                            });
                        }
                    }
                }
            }
        };
        BaseTask.runTask(CmdLogout.class, info, finishListener);
    }

    public void verifySessionToken(final Context context, String sessionToken, final SolrarenSDKCallback<String> callback) {
        // Adapts the token callback to a String one: success is answered with an empty string, and
        // login=false means no login report is made.
        verifySessionToken(context, sessionToken, new SolrarenSDKCallback<SolrarenSDKAccessToken>() {
            @Override
            public void failure(SolrarenSDKError e) {
                if (callback != null) {
                    callback.failure(e);
                }
            }

            @Override
            public void success(SolrarenSDKAccessToken token) {
                if (callback != null) {
                    callback.success("");
                }
            }
        }, false);
    }

    /**
     * 自动登录
     */
    public void autoLoginAndLink(Activity activity, SolrarenSDKAccountType type, final SolrarenSDKCallback<SolrarenSDKLoginResult> callback) {
        // LoginInfo carries the preferred type's name. This path logs no events and does no HM or
        // attribution work; it only turns the task result into a login result.
        BaseTask.runTask(CmdLogin.class, new LoginInfo(activity).setLoginType(type.getName()), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // This path tests isError, where most listeners test isFinish. Either way, a null
                // callback makes the whole listener a no-op.
                if (taskResult.isError()) {
                    if (callback != null) {
                        callback.failure(taskResult.getErrorResult());
                    }
                } else {
                    if (callback != null) {
                        callback.success(new SolrarenSDKLoginResult(SolrarenSDKAccessToken.parse(taskResult.getFinishResult())));
                    }
                }
            }
        });
    }

    /**
     * 获取上次的登录类型
     *
     * @param context 上下文
     * @return 返回
     */
    public SolrarenSDKAccountType lastLoginType(Context context) {
        // Maps the stored last login type to a SolrarenSDKAccountType by name. A null type or a
        // blank name yields Unknow; otherwise SolrarenSDKAccountType.parse decides the value.
        // verifySessionToken relies on this to label its login report.
        BaseAdditionAccount.AccountType lastLoginType = CommonLoginManager.getInstance().getLastLoginType(context);
        String value = null;
        if (lastLoginType != null) {
            value = lastLoginType.getName();
        }
        SolrarenSDKAccountType unknow = SolrarenSDKAccountType.Unknow;
        if (!StringUtil.isBlank(value)) {
            unknow = SolrarenSDKAccountType.parse(value);
        }
        return unknow;
    }

    private void logEventLogin(final SolrarenSDKCallback<SolrarenSDKLoginResult> callback, TaskResult<CommonAccount> taskResult, final SolrarenSDKAccountType account_type, final Context context) {
        // Plain login defaults: no user verification, and not a token check.
        logEventLogin(callback, taskResult, account_type, false, context, false);
    }

    /**
     * Shared completion path for login tasks. Unlike logEventLink, the events, the toast and the
     * side effects run even when callback is null; only the callback calls themselves are guarded.
     * userVerify chooses between the short verification events and the full login report.
     * verifyToken only sets the event's token field and suppresses the register report.
     */
    private void logEventLogin(final SolrarenSDKCallback<SolrarenSDKLoginResult> callback, TaskResult<CommonAccount> taskResult, final SolrarenSDKAccountType account_type, final boolean userVerify, final Context context, boolean verifyToken) {
        if (taskResult.isFinish()) {
            CommonAccount finishResult = taskResult.getFinishResult();
            // A verification success logs only sdk_userVerify_succ. It does not update the
            // real-name phone number, the marketing ids, the HM info, the attribution or the push
            // alias.
            if (userVerify) {
                SolrarenSDKEvents.logCustomEvent("sdk_userVerify_succ", new HashMap<String, Object>() {
                    {
                        put("account_type", account_type.getName());
                    }
                });
            } else {
                SolrarenSDKLoginResult res2 = new SolrarenSDKLoginResult(SolrarenSDKAccessToken.parse(finishResult));
                SolrarenSDKAccessToken accessToken = res2.getAccessToken();
                // The linked account of the reported type supplies third_account_id and email. A
                // type that is missing from the token leaves both empty.
                SolrarenSDKThirdPartyAccount linkedAccount = accessToken.getLinkedAccount().getAccountWithType(account_type);
                String account_id = "";
                String email = "";
                if (linkedAccount != null) {
                    account_id = linkedAccount.getId();
                    email = linkedAccount.getEmail();
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("email", email);
                } catch (JSONException ignore) {

                }
                // phoneNum holds the account id after a mobile login and is reset to empty after
                // any other non-verification login, so the number from an earlier mobile login
                // does not carry over.
                if (SolrarenSDKAccountType.Mobile.equals(account_type)) {
                    SolrarenSDKRealNameManager.getInstance().phoneNum = account_id;
                } else {
                    SolrarenSDKRealNameManager.getInstance().phoneNum = "";
                }
                final String finalAccount_id = account_id;
                SolrarenSDKEvents.logCustomEvent("game_account_login_client", new HashMap<String, Object>() {
                    {
                        put("account_type", account_type.getName());
                        put("third_account_id", finalAccount_id);
                        put("params", jsonObject);
                        // 1 marks a report coming from verifySessionToken; a normal login sends 0.
                        put("token", verifyToken ? 1 : 0);
                    }
                });
                // The marketing and analytics user ids are keyed by the game account id; the
                // register time goes along with it to MarketManager.
                MarketManager.setUserUniqueID(finishResult.getGameAccountId(), finishResult.getRegisterTime());
                ThinkingManager.setLoginAccountId(finishResult.getGameAccountId());
                // A register report is sent only for a new account that was reached through a real
                // login, not through token verification.
                if (finishResult.isNewAccount() && !verifyToken) {
                    MarketManager.reportRegister(account_type.name, true);
                }
                sendUpdateHMInfo();
                sendUpdateFbEmail();
                // Reflection lets this code run whether or not the push client class is present. A
                // missing class, a missing method, or any exception thrown by the calls is caught
                // and only logged, and the login still succeeds. setAlias gets the token's uid and
                // is invoked before init. init gets the context, the game_id config value and the
                // device Puid.
                try {
                    Class<?> clazz = Class.forName("com.solraren.push.core.SolrarenPushClient");
                    clazz.getMethod("setAlias", String.class).invoke(null, accessToken.getUid());
                    clazz.getMethod("init", Context.class, String.class, String.class).invoke(null, context, SDKConfigManager.getInstance().getStringConfig("game_id", context), Puid.getPuid(context));
                } catch (Exception e) {
                    LogUtil.e("push error:" + e);
                }
            }
            // The callback receives a freshly parsed token. It runs after both the verification
            // branch and the full report.
            if (callback != null) {
                callback.success(new SolrarenSDKLoginResult(SolrarenSDKAccessToken.parse(finishResult)));
            }
            // The LD login report runs after the callback, and only when the app is an LD package.
            if (LDSDKManager.getInstance().isLDPackage(AppUtils.getApp())) {
                LDSDKManager.getInstance().reportLogin();
            }
        } else {
            // Both pairs of code and message are read up front so that the map initializers below
            // can choose between them by domain.
            final SolrarenSDKError solrarenSDKError = taskResult.getErrorResult();
            final int sdkErrorCode = solrarenSDKError.getClientCode();
            final String sdkErrorMsg = solrarenSDKError.getClientMessage();
            final int httpErrorCode = solrarenSDKError.getDomainCode();
            final String httpErrorMsg = solrarenSDKError.getDomainMessage();
            // The event name follows userVerify, with sdk_userVerify_failed for verification and
            // sdk_login_failed for a login. The code choice is the same in both.
            if (userVerify) {
                SolrarenSDKEvents.logCustomEvent("sdk_userVerify_failed", new HashMap<String, Object>() {
                    {
                        put("account_type", account_type.getName());
                        put("errorCode", "SDKErrorDomainSDKClient".equals(solrarenSDKError.getErrorDomain()) ? sdkErrorCode : httpErrorCode);
                        put("errorMsg", "SDKErrorDomainSDKClient".equals(solrarenSDKError.getErrorDomain()) ? sdkErrorMsg : httpErrorMsg);
                    }
                });
            } else {
                SolrarenSDKEvents.logCustomEvent("sdk_login_failed", new HashMap<String, Object>() {
                    {
                        put("account_type", account_type.getName());
                        put("errorCode", "SDKErrorDomainSDKClient".equals(solrarenSDKError.getErrorDomain()) ? sdkErrorCode : httpErrorCode);
                        put("errorMsg", "SDKErrorDomainSDKClient".equals(solrarenSDKError.getErrorDomain()) ? sdkErrorMsg : httpErrorMsg);
                    }
                });
            }
            if (callback != null) {
                callback.failure(taskResult.getErrorResult());
            }
            // The toast comes last, after the callback has already been told of the failure.
            SolrarenSDKError.showErrorToast(solrarenSDKError, context);
        }
    }

    /**
     * Forwards sendHm as logCustomEvent's third argument. The parameters are rebuilt from the
     * current token on every call.
     */
    private void sendUpdateHMInfo(boolean sendHm) {
        SolrarenSDKEvents.logCustomEvent("updateHMInfo", getUpdateHmParams(), sendHm);
    }

    public void sendOnlyUpdateHmInfo(HMHelper.OnUploadListener listener) {
        // Bypasses SolrarenSDKEvents and sends the same payload straight through HMHelper.logHm,
        // with listener receiving the upload outcome.
        HMHelper.getInstance().logHm(ApplicationContextHolder.get(), "updateHMInfo", getUpdateHmParams(), listener);
    }

    /**
     * Checks sessionToken through CmdValidateToken. On success it updates and saves the locally
     * stored current account, and answers with a token parsed from that account. When login is
     * true, it also reports the check as a login through logEventLogin. On failure it logs
     * sdk_verifyToken_failed; no toast is shown.
     */
    public void verifySessionToken(final Context context, String sessionToken, final SolrarenSDKCallback<SolrarenSDKAccessToken> callback, final boolean login) {
        BaseTask.runTask(CmdValidateToken.class, new TokenStartInfo(context, sessionToken), new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> taskResult) {
                if (taskResult.isFinish()) {
                    // The current account is taken from the account manager, not from the task
                    // result. getInstance is given null here.
                    CommonAccount account = CommonAccountManager.getInstance(null).getCurrentAccount();
                    String res = taskResult.getFinishResult();
                    // The task's string result is JSON whose extValues object replaces the
                    // account's extended values. An empty result, a missing extValues key or any
                    // parse error leaves the old values in place, because the exception is
                    // swallowed.
                    if (!TextUtils.isEmpty(res)) {
                        try {
                            JSONObject jsonObject = new JSONObject(res).getJSONObject("extValues");
                            CommonAccount.ExtValues extendVal = CommonAccount.ExtValues.fromJson(jsonObject.toString());
                            account.setExtValues(extendVal);
                        } catch (Exception e) {
                        }
                    }
                    // The account is marked not new before it is saved, so a later report of this
                    // account never counts as a registration.
                    account.setNew_account(false);
                    CommonAccountManager.getInstance(null).setCurrentAccount(account, true);
                    if (callback != null)
                        callback.success(SolrarenSDKAccessToken.parse(account));
                    // The check is reported as a login. The callback is null so that no second
                    // success is sent, the type comes from lastLoginType, and verifyToken is true
                    // so the event's token field is 1.
                    if (login) {
                        reportLoginWithOptions(SolrarenSDKLoginManager.this, null, new TaskResult<>(account), lastLoginType(context), false, context,true);
                    }
                } else {
                    // Decided once and reused for both the code and the message; any domain other
                    // than SDKErrorDomainSDKClient reports the domain fields.
                    final boolean isClient = "SDKErrorDomainSDKClient".equals(taskResult.getErrorResult().getErrorDomain());
                    SolrarenSDKEvents.logCustomEvent("sdk_verifyToken_failed", new HashMap<String, Object>() {
                        {
                            put("errorCode", isClient ? taskResult.getErrorResult().getClientCode() : taskResult.getErrorResult().getDomainCode());
                            put("errorMsg", isClient ? taskResult.getErrorResult().getClientMessage() : taskResult.getErrorResult().getDomainMessage());
                        }
                    });
                    if (callback != null)
                        callback.failure(taskResult.getErrorResult());
                }
            }
        });
    }

    /**
     * 使用facebook登录/连接
     *
     * @param context  事件上下文
     * @param callback 回调
     */
    public void linkFacebook(Context context, final SolrarenSDKCallback<LinkResult> callback) {
        // The default request carries a null bonus, so "1".equals fails and no bonus parameter is
        // ever added to the link event.
        linkFacebook(context, new FacebookLinkRequest(null), callback);
    }

    /**
     * 使用facebook登录/连接
     *
     * @param context  事件上下文
     * @param callback 回调
     */
    public void linkFacebook(Context context, FacebookLinkRequest request, final SolrarenSDKCallback<LinkResult> callback) {
        // Sends the HM update by default.
        linkFacebook(context, request, callback, true);
    }

    /**
     * 使用facebook登录/连接
     *
     * @param context  事件上下文
     * @param callback 回调
     */
    public void linkFacebook(Context context, FacebookLinkRequest request, final SolrarenSDKCallback<LinkResult> callback, boolean needSendHm) {
        // request must be non-null, because its bonus is read both here and again when the task
        // finishes. Only the exact string "1" counts as a bonus.
        LinkFacebookStartInfo info = new LinkFacebookStartInfo(request.getBonus(), context);
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                reportLinkWithOptions(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.Facebook, "1".equals(request.getBonus()), needSendHm, context);
            }
        };
        BaseTask.runTask(CmdLinkFacebook.class, info, finishListener);
    }

    /**
     * 使用googleplay进行登录/连接
     *
     * @param context  事件上下文
     * @param callback 回调
     */
    public void linkGooglePlayGame(Context context, final SolrarenSDKCallback<LinkResult> callback) {
        // A plain BaseTaskStartInfo is enough; the link is reported with no bonus and with the HM
        // update sent.
        BaseTask.runTask(CmdLinkGooglePlayGame.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                reportLink(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.Google, context);
            }
        });
    }

    /**
     * 使用华为进行登录/连接
     *
     * @param context  事件上下文
     * @param callback 回调
     */
    public void linkHuaWei(Context context, final SolrarenSDKCallback<LinkResult> callback) {
        // Same flow as linkGooglePlayGame, reported under HUAWEI.
        BaseTask.runTask(CmdLinkHms.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                reportLink(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.HUAWEI, context);
            }
        });
    }

    /**
     * 使用TapTap 进行登录/连接
     *
     * @param context  事件上下文
     * @param callback 回调
     */
    public void linkTapTap(Context context, final SolrarenSDKCallback<LinkResult> callback) {
        // Built without creation or an active code, because link start infos never create an
        // account in this file.
        SingleLoginTypeStartInfo info = new SingleLoginTypeStartInfo(context, false, null);
        BaseTask.runTask(CmdLinkTapTap.class, info, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                reportLink(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.TapTap, context);
            }
        });
    }

    /**
     * 使用微信登录/连接
     *
     * @param context  事件上下文
     * @param request  连接请求
     * @param callback 回调
     */
    public void linkWeChat(Context context, LinkRequest request, final SolrarenSDKCallback<LinkResult> callback) {
        // With a null request, the link runs without an auth code and without forcing.
        SingleLoginTypeStartInfo info = new SingleLoginTypeStartInfo(context, false, null);
        if (request != null) {
            info.setAuthCode(request.getAuthCode());
            info.setForceLink(request.isForceLink());
        }
        BaseTask.runTask(CmdLinkWeChat.class, info, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                reportLink(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.WeChat, context);
            }
        });
    }

    /**
     * 使用微信登录/连接
     *
     * @param context  事件上下文
     * @param callback 回调
     */
    public void linkWeChat(Context context, final SolrarenSDKCallback<LinkResult> callback) {
        linkWeChat(context, null, callback);
    }

    /**
     * 用邮箱登录/连接
     *
     * @param context  事件上下文
     * @param callback 回调
     */
    public void linkEmail(Context context, LinkWithEmailRequest request, final SolrarenSDKCallback<LinkResult> callback) {
        // Sends the HM update by default.
        linkEmail(context, request, callback ,true);
    }

    /**
     * 用邮箱登录/连接
     *
     * @param context  事件上下文
     * @param callback 回调
     */
    public void linkEmail(final Context context, LinkWithEmailRequest request, final SolrarenSDKCallback<LinkResult> callback, boolean needSendHm) {
        // The create flag and active code are fixed to false and null. The request's bonus is
        // passed to the constructor and is also set again below.
        EmailAuthCodeStartInfo startInfo = request != null ?
                new EmailAuthCodeStartInfo(context, false, null,
                        request.getEmail(), request.getBonus()) : new EmailAuthCodeStartInfo(context, false, null, null, null);
        if (request != null) {
            startInfo.setPassword(request.getPassword());
            startInfo.setCode(request.getCode());
            startInfo.setBonus(request.getBonus());
        }
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // The bonus is read from startInfo when the task finishes. A null request leaves
                // it null, so no bonus parameter is added.
                reportLinkWithOptions(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.Email, "1".equals(startInfo.getBonus()), needSendHm, context);
            }
        };
        BaseTask.runTask(CmdLinkEmail.class, startInfo, finishListener);
    }

    /**
     * 绑定手机号
     *
     * @param context  上下文
     * @param callback 回调
     */
    public void linkMobile(final Context context, LinkWithMobileRequest request, SolrarenSDKCallback<LinkResult> callback) {
        // A null request returns silently, without running the task or calling callback.
        if (request == null) {
            return;
        }
        // The request is written to the log using its own string form.
        LogUtil.i("LoginWithMobileRequest:" + request);
        MobileAuthCodeStartInfo startInfo = new MobileAuthCodeStartInfo(context,
                false,
                null,
                request.getPhoneNumber());
        // Unlike loginWithMobile, the one-click flag comes from isOneClick, and forceLink is also
        // forwarded.
        startInfo.setForceLink(request.isForceLink());
        startInfo.setCode(request.getCode());
        startInfo.setIsOneClickLogin(request.isOneClick());
        startInfo.setAuthCode(request.getAuthCode());
        startInfo.setPwd(request.getPwd());
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                reportLink(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.Mobile, context);
            }
        };

        BaseTask.runTask(CmdLinkMobile.class, startInfo, finishListener);
    }

    /**
     * 使用twitter登录/连接
     *
     * @param context  事件上下文
     * @param callback 回调
     */
    public void linkTwitter(Context context, final SolrarenSDKCallback<LinkResult> callback) {
        // Reported as Twitter with the default link flags.
        BaseTask.runTask(CmdLinkTwitter.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                reportLink(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.Twitter, context);
            }
        });
    }

    public void fetchEmailAuthCode(String mail, final SolrarenSDKCallback<String> callback) {
        // Delegates with a null Activity, which is then only used for the error toast.
        fetchEmailAuthCode(null, mail, callback);
    }

    /**
     * @param context 事件上下文
     * @param mail    邮箱
     */
    public void fetchEmailAuthCode(Activity context, String mail, final SolrarenSDKCallback<String> callback) {
        // The start info is always built with a null context. The Activity parameter is only
        // passed to the error toast.
        EmailAuthCodeStartInfo startInfo = new EmailAuthCodeStartInfo(null, false, null, mail, null);
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> taskResult) {
                if (callback != null) {
                    if (taskResult.isFinish()) {
                        callback.success(taskResult.getFinishResult());
                        // In these events, type 1 marks an email code and the mobile methods use
                        // 0. account_num carries the address as passed in.
                        SolrarenSDKEvents.logCustomEvent("sdk_fetch_code_succ", new HashMap<String, Object>() {
                            {
                                put("account_num", mail);
                                put("type", 1);
                            }
                        });
                    } else {
                        callback.failure(taskResult.getErrorResult());
                        SolrarenSDKError.showErrorToast(taskResult.getErrorResult(), context);
                        // Only the two known domains produce a failure event; any other domain
                        // gets only the callback and the toast.
                        if ("SDKErrorDomainSDKClient".equals(taskResult.getErrorResult().getErrorDomain())) {
                            SolrarenSDKEvents.logCustomEvent("sdk_fetch_code_failed", new HashMap<String, Object>() {
                                {
                                    put("account_num", mail);
                                    put("type", 1);
                                    put("errorCode", taskResult.getErrorResult().getClientCode());
                                    put("errorMsg", taskResult.getErrorResult().getClientMessage());
                                }
                            });
                        } else if ("SDKErrorDomainSDKServer".equals(taskResult.getErrorResult().getErrorDomain())) {
                            SolrarenSDKEvents.logCustomEvent("sdk_fetch_code_failed", new HashMap<String, Object>() {
                                {
                                    put("account_num", mail);
                                    put("type", 1);
                                    put("errorCode", taskResult.getErrorResult().getDomainCode());
                                    put("errorMsg", taskResult.getErrorResult().getDomainMessage());
                                }
                            });
                        }
                    }
                }
            }
        };
        BaseTask.runTask(CmdFetchEmailAuthCode.class, startInfo, finishListener);
    }

    public void resetPasswordWithEmail(final Context context, String mail, String newPwd, String code, final SolrarenSDKCallback<String> callback) {
        // The email start info carries the new password and the code that the command needs; there
        // is no creation and no bonus.
        EmailAuthCodeStartInfo startInfo = new EmailAuthCodeStartInfo(context, false, null, mail, null);
        startInfo.setPassword(newPwd);
        startInfo.setCode(code);
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> taskResult) {
                if (callback != null) {
                    if (taskResult.isFinish()) {
                        // Success is reported with the literal "success", not with the task's
                        // result string.
                        callback.success("success");
                        SolrarenSDKEvents.logCustomEvent("sdk_reset_password_succ", new HashMap<String, Object>() {
                            {
                                put("type", 1);
                                put("account_num", mail);
                            }
                        });
                    } else {
                        callback.failure(taskResult.getErrorResult());
                        SolrarenSDKError.showErrorToast(taskResult.getErrorResult(), context);
                        if ("SDKErrorDomainSDKClient".equals(taskResult.getErrorResult().getErrorDomain())) {
                            SolrarenSDKEvents.logCustomEvent("sdk_reset_password_failed", new HashMap<String, Object>() {
                                {
                                    put("account_num", mail);
                                    put("type", 1);
                                    put("errorCode", taskResult.getErrorResult().getClientCode());
                                    put("errorMsg", taskResult.getErrorResult().getClientMessage());
                                }
                            });
                        } else if ("SDKErrorDomainSDKServer".equals(taskResult.getErrorResult().getErrorDomain())) {
                            SolrarenSDKEvents.logCustomEvent("sdk_reset_password_failed", new HashMap<String, Object>() {
                                {
                                    put("account_num", mail);
                                    put("type", 1);
                                    put("errorCode", taskResult.getErrorResult().getDomainCode());
                                    put("errorMsg", taskResult.getErrorResult().getDomainMessage());
                                }
                            });
                        }
                    }
                }
            }
        };

        BaseTask.runTask(CmdResetPasswordWithEmail.class, startInfo, finishListener);
    }

    /**
     * 获取手机验证码
     *
     * @param context  上下文
     * @param callback 回调
     */
    public void fetchMobileAuthCode(final Context context, final String mobile, final SolrarenSDKCallback<String> callback) {
        // The phone number is the only input; creation and the active code are fixed off.
        MobileAuthCodeStartInfo startInfo = new MobileAuthCodeStartInfo(context, false, null, mobile);
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> taskResult) {
                if (callback != null) {
                    if (taskResult.isFinish()) {
                        callback.success(taskResult.getFinishResult());
                        SolrarenSDKEvents.logCustomEvent("sdk_fetch_code_succ", new HashMap<String, Object>() {
                            {
                                put("account_num", mobile);
                                // type 0 marks a mobile code, matching the mobile reset events.
                                put("type", 0);
                            }
                        });
                    } else {
                        callback.failure(taskResult.getErrorResult());
                        SolrarenSDKError.showErrorToast(taskResult.getErrorResult(), context);
                        if ("SDKErrorDomainSDKClient".equals(taskResult.getErrorResult().getErrorDomain())) {
                            SolrarenSDKEvents.logCustomEvent("sdk_fetch_code_failed", new HashMap<String, Object>() {
                                {
                                    put("account_num", mobile);
                                    put("type", 0);
                                    put("errorCode", taskResult.getErrorResult().getClientCode());
                                    put("errorMsg", taskResult.getErrorResult().getClientMessage());
                                }
                            });
                        } else if ("SDKErrorDomainSDKServer".equals(taskResult.getErrorResult().getErrorDomain())) {
                            SolrarenSDKEvents.logCustomEvent("sdk_fetch_code_failed", new HashMap<String, Object>() {
                                {
                                    put("account_num", mobile);
                                    put("type", 0);
                                    put("errorCode", taskResult.getErrorResult().getDomainCode());
                                    put("errorMsg", taskResult.getErrorResult().getDomainMessage());
                                }
                            });
                        }
                    }
                }
            }
        };

        BaseTask.runTask(CmdGetMobileAuthCode.class, startInfo, finishListener);
    }

    /**
     * 重置密码
     *
     * @param context  上下文
     * @param callback 回调
     */
    public void resetPasswordWithMobile(final Context context, final String mobile, String code, String newPwd, final SolrarenSDKCallback<String> callback) {
        // The parameter order differs from resetPasswordWithEmail: here the code comes before
        // newPwd.
        MobileAuthCodeStartInfo startInfo = new MobileAuthCodeStartInfo(context, false, null, mobile);
        startInfo.setCode(code);
        startInfo.setPwd(newPwd);
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> taskResult) {
                if (callback != null) {
                    if (taskResult.isFinish()) {
                        // Unlike the email variant, the events are logged before the callback, and
                        // on failure the toast comes last.
                        SolrarenSDKEvents.logCustomEvent("sdk_reset_password_succ", new HashMap<String, Object>() {
                            {
                                put("type", 0);
                                put("account_num", mobile);
                            }
                        });
                        callback.success(taskResult.getFinishResult());
                    } else {
                        if ("SDKErrorDomainSDKClient".equals(taskResult.getErrorResult().getErrorDomain())) {
                            SolrarenSDKEvents.logCustomEvent("sdk_reset_password_failed", new HashMap<String, Object>() {
                                {
                                    put("account_num", mobile);
                                    put("type", 0);
                                    put("errorCode", taskResult.getErrorResult().getClientCode());
                                    put("errorMsg", taskResult.getErrorResult().getClientMessage());
                                }
                            });
                        } else if ("SDKErrorDomainSDKServer".equals(taskResult.getErrorResult().getErrorDomain())) {
                            SolrarenSDKEvents.logCustomEvent("sdk_reset_password_failed", new HashMap<String, Object>() {
                                {
                                    put("account_num", mobile);
                                    put("type", 0);
                                    put("errorCode", taskResult.getErrorResult().getDomainCode());
                                    put("errorMsg", taskResult.getErrorResult().getDomainMessage());
                                }
                            });
                        }
                        callback.failure(taskResult.getErrorResult());
                        SolrarenSDKError.showErrorToast(taskResult.getErrorResult(), context);
                    }
                }
            }
        };

        BaseTask.runTask(CmdResetPasswordWithMobile.class, startInfo, finishListener);
    }


    /**
     * 使用账号登录/连接
     *
     * @param context  账号登录上下文
     * @param request  连接请求
     * @param callback 回调
     */
    public void linkWithAccount(final Context context, LinkWithAccountRequest request, final SolrarenSDKCallback<LinkResult> callback) {
        if (request == null) {
            return;
        }
        // Linking never creates an account or uses an active code. Only the custom flag, the
        // account and the password are forwarded, with no email.
        AccountLoginStartInfo startInfo = new AccountLoginStartInfo(context, false, null);
        startInfo.setCustomAccount(request.isCustomAccount());
        startInfo.setAccount(request.getAccount());
        startInfo.setPassword(request.getPassword());
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // Reported as Account through the default link report.
                reportLink(SolrarenSDKLoginManager.this, callback, taskResult, SolrarenSDKAccountType.Account, context);
            }
        };
        BaseTask.runTask(CmdLinkAccount.class, startInfo, finishListener);
    }

    /**
     * 更换绑定手机号
     *
     * @param info     换绑信息
     * @param callback CoreSDK回调
     */
    public void changeBindPhone(ChangeBindPhoneInfo info, final SolrarenCoreCallback<String> callback) {
        // Uses the core callback type and the task's core error. There are no analytics events and
        // no toast, and info is handed to the task unchanged.
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> taskResult) {
                if (taskResult.isError()) {
                    if (callback != null) {
                        callback.failure(taskResult.getSolrarenCoreError());
                    }
                } else {
                    if (callback != null) {
                        callback.success("");
                    }
                }
            }
        };

        BaseTask.runTask(CmdChangeBindPhone.class, info, finishListener);
    }

    /**
     * 修改密码
     *
     * @param context  上下文
     * @param callback 回调
     */
    public void changePassword(final Context context, ChangePasswordRequest startInfo, final SolrarenSDKCallback<String> callback) {
        // callback is used without a null check, so it must be non-null. Any domain outside the
        // two known strings gets no failure event.
        BaseTask.FinishListner finishListener = new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> taskResult) {
                if (taskResult.isFinish()) {
                    callback.success(taskResult.getFinishResult());
                    SolrarenSDKEvents.logCustomEvent("sdk_change_password_succ", null);
                } else {
                    callback.failure(taskResult.getErrorResult());
                    SolrarenSDKError.showErrorToast(taskResult.getErrorResult(), context);
                    final int sdkErrorCode = taskResult.getErrorResult().getClientCode();
                    final String sdkErrorMsg = taskResult.getErrorResult().getClientMessage();
                    final int httpErrorCode = taskResult.getErrorResult().getDomainCode();
                    final String httpErrorMsg = taskResult.getErrorResult().getDomainMessage();
                    if ("SDKErrorDomainSDKClient".equals(taskResult.getErrorResult().getErrorDomain())) {
                        SolrarenSDKEvents.logCustomEvent("sdk_change_password_failed", new HashMap<String, Object>() {
                            {
                                put("errorCode", sdkErrorCode);
                                put("errorMsg", sdkErrorMsg);
                            }
                        });
                    } else if ("SDKErrorDomainSDKServer".equals(taskResult.getErrorResult().getErrorDomain())) {
                        SolrarenSDKEvents.logCustomEvent("sdk_change_password_failed", new HashMap<String, Object>() {
                            {
                                put("errorCode", httpErrorCode);
                                put("errorMsg", httpErrorMsg);
                            }
                        });
                    }
                }
            }
        };

        // The old and new passwords are copied out of the request when the call is made, so later
        // changes to the request have no effect.
        BaseTask.runTask(CmdChangePassword.class, new ChangePasswordStartInfo(context, startInfo.getOldPassword(), startInfo.getNewPassword()), finishListener);
    }

    /**
     * 使用账号连接信息
     *
     * @param context  获取连接信息的上下文
     * @param callback 回调
     */
    public void linkAccountInfo(final Context context, final SolrarenSDKCallback<List<SolrarenSDKThirdPartyAccount>> callback) {
        // The list of linked accounts is delivered to the callback first. The event then
        // summarises the account types, and when callback is null nothing is reported at all.
        BaseTask.runTask(CmdLinkAccountInfo.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<List<SolrarenSDKThirdPartyAccount>>() {
            @Override
            public void onFinish(TaskResult<List<SolrarenSDKThirdPartyAccount>> taskResult) {
                if (callback != null) {
                    if (taskResult.isFinish()) {
                        callback.success(taskResult.getFinishResult());
                        List<SolrarenSDKThirdPartyAccount> accounts = taskResult.getFinishResult();
                        // The types are joined with commas and no leading separator. Two accounts
                        // give "T1,T2", where each part is that type's toString, and an empty list
                        // gives an empty string.
                        final StringBuffer buf = new StringBuffer();
                        for (SolrarenSDKThirdPartyAccount account : accounts) {
                            if (buf.length() == 0) {
                                buf.append(account.getType().toString());
                            } else {
                                buf.append(",");
                                buf.append(account.getType().toString());
                            }
                        }
                        SolrarenSDKEvents.logCustomEvent("sdk_query_link_succ", new HashMap<String, Object>() {
                            {
                                put("account_type_info", buf.toString());
                            }
                        });
                    } else {
                        final SolrarenSDKError errorResult = taskResult.getErrorResult();
                        callback.failure(errorResult);
                        SolrarenSDKError.showErrorToast(errorResult, context);
                        SolrarenSDKEvents.logCustomEvent("sdk_query_link_failed", new HashMap<String, Object>() {
                            {
                                // As in logEventLink, only the SDKErrorDomainSDKServer domain
                                // reports the domain fields; anything else reports the client
                                // fields.
                                put("errorCode", "SDKErrorDomainSDKServer".equals(errorResult.getErrorDomain()) ? errorResult.getDomainCode() : errorResult.getClientCode());
                                put("errorMsg", "SDKErrorDomainSDKServer".equals(errorResult.getErrorDomain()) ? errorResult.getDomainMessage() : errorResult.getClientMessage());
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * unlink 连接信息
     *
     * @param context     获取连接信息的上下文
     * @param accountType 账号类型
     * @param callback    结果回调
     */
    public void logUnlink(final Context context, final SolrarenSDKAccountType accountType, final boolean unLink, final SolrarenSDKCallback<LogUnlinkInfo> callback) {
        // accountType must be non-null, because its name goes into the start info and into both
        // events.
        LogUnlinkInfo logUnlinkInfo = new LogUnlinkInfo(context, unLink, accountType.getName());
        BaseTask.runTask(CmdLogUnlink.class, logUnlinkInfo, new BaseTask.FinishListner<LogUnlinkInfo>() {
            @Override
            public void onFinish(TaskResult<LogUnlinkInfo> taskResult) {
                if (callback != null) {
                    if (taskResult.isFinish()) {
                        SolrarenSDKEvents.logCustomEvent("sdk_unlink_succ", new HashMap<String, Object>() {
                            {
                                put("unlink", unLink ? 0 : 1);
                                put("account_type", accountType.getName());
                            }
                        });
                        callback.success(taskResult.getFinishResult());
                    } else {
                        final SolrarenSDKError errorResult = taskResult.getErrorResult();
                        // The client and server domains each log their own failure event; any
                        // other domain logs none. The callback is told in every case.
                        if ("SDKErrorDomainSDKClient".equals(taskResult.getErrorResult().getErrorDomain())) {
                            SolrarenSDKEvents.logCustomEvent("sdk_unlink_failed", new HashMap<String, Object>() {
                                {
                                    put("unlink", unLink ? 0 : 1);
                                    put("account_type", accountType.getName());
                                    put("errorCode", errorResult.getClientCode());
                                    put("errorMsg", errorResult.getClientMessage());
                                }
                            });
                        } else if ("SDKErrorDomainSDKServer".equals(errorResult.getErrorDomain())) {
                            SolrarenSDKEvents.logCustomEvent("sdk_unlink_failed", new HashMap<String, Object>() {
                                {
                                    put("unlink", unLink ? 0 : 1);
                                    put("account_type", accountType.getName());
                                    put("errorCode", errorResult.getDomainCode());
                                    put("errorMsg", errorResult.getDomainMessage());
                                }
                            });
                        }
                        callback.failure(taskResult.getErrorResult());
                    }
                }
            }
        });
    }

    /**
     * 拉取当前的紧连接信息
     *
     * @param context  账号登录上下文
     * @param callback 结果回调
     */
    public void fetchCurrentLinkedAccount(Context context, final SolrarenSDKCallback<FetchLinkedAccountResult> callback) {
        // Delegates with a null request.
        fetchCurrentLinkedAccount(context, null, callback);
    }

    /**
     * 拉取当前的紧连接信息
     *
     * @param context  账号登录上下文
     * @param callback 结果回调
     */
    public void fetchCurrentLinkedAccount(Context context, FetchLinkedAccountRequest request, final SolrarenSDKCallback<FetchLinkedAccountResult> callback) {
        // Answers synchronously from the locally stored current account, without starting a task.
        // callback must be non-null.
        CommonAccount currentAccount = CommonAccountManager.getInstance(context).getCurrentAccount();
        if (currentAccount != null) {
            SolrarenSDKLinkedAccount linkedAccount = new SolrarenSDKLinkedAccount();
            // SolrarenTransMaker.transform fills the new linked-account object from the current
            // account before it is wrapped in the result.
            SolrarenTransMaker.transform(linkedAccount, currentAccount);
            callback.success(new FetchLinkedAccountResult(linkedAccount));
        } else {
            // No error domain is set on this not-logged-in error, unlike the one deleteAccount
            // builds with the same code.
            callback.failure(SolrarenSDKError.newBuilder(100004).setClientMessage("notLogin").build());
        }
    }

    /**
     * 注销账号
     *
     * @param context  上下文
     * @param callback 回调
     */
    public void deleteAccount(Context context, final SolrarenSDKCallback<LogUnlinkInfo> callback) {
        // Deletion is a logUnlink with unLink true, for the account type named in the current
        // token. The wrapper forwards both outcomes unchanged, so the sdk_unlink_* events are what
        // record a deletion. callback must be non-null.
        SolrarenSDKAccessToken accessToken = SolrarenSDKAccessToken.currentAccessToken();
        if (accessToken != null) {
            logUnlink(context, SolrarenSDKAccountType.parse(accessToken.getAccount_type()), true,
                    new SolrarenSDKCallback<LogUnlinkInfo>() {
                        @Override
                        public void failure(SolrarenSDKError e) {
                            callback.failure(e);
                        }

                        @Override
                        public void success(LogUnlinkInfo info) {
                            callback.success(info);
                        }
                    });
        } else {
            // Without a token no task runs, and the caller gets code 100004 in the client domain.
            callback.failure(SolrarenSDKError.newBuilder(100004).setClientMessage("you do not login").setErrorDomain("SDKErrorDomainSDKClient").build());
        }
    }

}
