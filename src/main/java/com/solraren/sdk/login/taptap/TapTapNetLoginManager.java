/*
 * Logs in and out of TapTap for CN builds, running each step as a task through BaseTask.runTask
 * and turning the task result into the addition listener callbacks. The singleton reads the TapTap
 * client ID and token from the online CN SDK params and initializes the TapTap SDK once with them.
 * It caches both the support check and the init result in Boolean fields, where null means not yet
 * decided. The login task asks for the public_profile scope and wraps kid, mac key, openid, name
 * and avatar into a TapTapNetAccount. A cancel is reported as a finished account with the cancel
 * flag, not as an error.
 */
package com.solraren.sdk.login.taptap;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.text.StringUtil;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.login.BaseAdditionLoginManager;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.solraren.sdk.task.SingleTask;
import com.solraren.sdk.task.TaskResult;

import java.util.HashMap;

import org.json.JSONObject;

public class TapTapNetLoginManager extends BaseAdditionLoginManager<TapTapNetAccount> {


    /**
     * Null until the first initTapTapSDK call on a CN game. After that the first outcome is kept,
     * and the SDK is not initialized again.
     */
    private Boolean isInitTapTapSDK;
    /**
     * Null until isSupportTapTapLogin first runs. The first answer is cached for the life of the
     * instance, including FALSE when the online params were missing.
     */
    private Boolean isSupportTapTapLogin;

    /**
     * Filled from the online params by isSupportTapTapLogin, which runs before TapTapSdkOptions is
     * built from these two values.
     */
    private String clientID;
    private String clientToken;

    private TapTapNetLoginManager() {

    }

    public static TapTapNetLoginManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder class: the instance is created when getInstance first touches it, and JVM class
     * initialization makes that creation happen once.
     */
    private static class Instance {
        static TapTapNetLoginManager instance = new TapTapNetLoginManager();
    }

    public boolean initTapTapSDK(Context context) {
        // A non-CN game returns false before the cache is touched, so this check runs again on
        // every call.
        boolean isAppCNGame = AppUtils.isCNGame(context);
        if (!isAppCNGame) {
            return false;
        }
        if (isInitTapTapSDK == null) {
            // Set to FALSE first, so that when the support check fails, later calls return the
            // cached FALSE without retrying.
            isInitTapTapSDK = Boolean.FALSE;
            if (isSupportTapTapLogin()) {
                TapTapSdkOptions option = new TapTapSdkOptions(clientID, clientToken, 0);
                option.setEnableLog(AppUtils.isDebugApp(context));
                TapTapSdk.init(context, option);
                isInitTapTapSDK = Boolean.TRUE;

                // Logged only on the call that actually initialized the SDK, with the distributor
                // and both credentials.
                SolrarenSDKEvents.logCustomEvent("initTapTapSDK", new HashMap<String, String>() {{
                    put("distributor",SDKConfigManager.getInstance().getFinalDistributor(context));
                    put("clientID", clientID);
                    put("clientToken", clientToken);

                }});
            }
        }
        return isInitTapTapSDK;
    }


    public boolean isSupportTapTapLogin() {
        // Example: params {"taptap_clientID":"a","taptap_clientToken":""} give a blank token, so
        // the result stays FALSE.
        if (isSupportTapTapLogin == null) {
            isSupportTapTapLogin = Boolean.FALSE;
            JSONObject cnSDKParamObject = OnlineParams.getInstance().getCnSDKParamObject();
            // Returns before reading any keys, so clientID and clientToken stay null.
            if (cnSDKParamObject == null) {
                return isSupportTapTapLogin;
            }
            clientID = cnSDKParamObject.optString("taptap_clientID");
            clientToken = cnSDKParamObject.optString("taptap_clientToken");

            boolean blankParams = StringUtil.isBlank(clientID) || StringUtil.isBlank(clientToken);
            if (!blankParams) {
                isSupportTapTapLogin = Boolean.TRUE;
            }
        }
        return isSupportTapTapLogin;
    }

    @Override
    public void login(final Activity activity, final AdditionLoginListener<TapTapNetAccount> loginListener) {
        BaseTask.runTask(TapTapLoginTask.class, new BaseTaskStartInfo(activity), new BaseTask.FinishListner<TapTapNetAccount>() {
            @Override
            public void onFinish(TaskResult<TapTapNetAccount> loginResult) {
                // An error result goes to onFail after parsing its core error. A successful result
                // carrying the cancel flag goes to onCancel, and any other result to onSucceed.
                if (loginResult.isError()) {
                    loginListener.onFail(SolrarenSDKError.parseSolrarenCoreError(loginResult.getSolrarenCoreError()));
                } else {
                    TapTapNetAccount tapTapNetAccount = loginResult.getFinishResult();
                    if (tapTapNetAccount.isCancel()) {
                        loginListener.onCancel();
                    } else {
                        loginListener.onSucceed(tapTapNetAccount);
                    }
                }
            }
        });

    }

    @Override
    public void logout(final Activity activity, final AdditionLogoutListener logoutListener) {
        BaseTask.runTask(TapTapLogoutTask.class, new BaseTaskStartInfo(activity), new BaseTask.FinishListner<Object>() {
            @Override
            public void onFinish(TaskResult<Object> logoutResult) {
                if (logoutResult.isError()) {
                    logoutListener.onFail(SolrarenSDKError.parseSolrarenCoreError(logoutResult.getSolrarenCoreError()));
                } else {
                    logoutListener.onSucceed();
                }
            }
        });
    }

    /**
     * Calls TapTap logout directly, without the init check or the task that the listener-based
     * logout uses.
     */
    public void logout() {
        TapTapLogin.logout();
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<TapTapNetAccount> listener) {
    }

    /**
     * Both TapTap tasks extend this base and return the same class from getSingleTag, so they
     * share one tag.
     */
    public abstract static class TapTapAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {

        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return TapTapAccountBaseTask.class;
        }
    }

    public static class TapTapLoginTask extends TapTapAccountBaseTask<BaseTaskStartInfo, TapTapNetAccount> {

        @Override
        protected void onStart(BaseTaskStartInfo baseTaskStartInfo, final CallbackHelper callbackHelper) {

            // The start context has to be an Activity, because loginWithScopes below casts it.
            // initTapTapSDK itself only needs a Context.
            boolean hasInit = TapTapNetLoginManager.getInstance().initTapTapSDK(baseTaskStartInfo.getContext());
            if (!hasInit) {
                // Raised whenever initialization did not happen. That includes a non-CN game, not
                // only blank credentials.
                SolrarenCoreError error = SolrarenCoreError.newBuilder("SolrarenErrorDomainServer")
                        .setDomainMessage("clientID and clientToken is empty")
                        .setDomainCode(100002)
                        .build();
                callbackHelper.onError(error);
                return;
            }
            String[] scopes = {"public_profile"};
            TapTapLogin.loginWithScopes((Activity) baseTaskStartInfo.getContext(), scopes, new TapTapCallback<TapTapAccount>() {


                @Override
                public void onCancel() {
                    LogUtil.d("login", "TapTap authorization cancelled");
                    // Cancellation is delivered through onFinish, not onError, so the manager's
                    // listener tells it apart with isCancel.
                    TapTapNetAccount tapTapNetAccount = new TapTapNetAccount().setCancel(true);
                    callbackHelper.onFinish(tapTapNetAccount);
                }

                @Override
                public void onFail(TapTapException exception) {
                    // 授权失败
                    LogUtil.d("login", "TapTap authorization failed. cause: " + exception.getMessage());
                    SolrarenCoreError error = SolrarenCoreError.newBuilder("SolrarenErrorDomainClient")
                            .setDomainMessage(exception.toString())
                            .setDomainCode(-1)
                            .build();
                    callbackHelper.onError(error);
                }

                @Override
                public void onSuccess(TapTapAccount tapTapAccount) {
                    // The account is read again from TapTapLogin.getCurrentTapAccount rather than
                    // taken from the callback argument. A null current account yields error
                    // 100007.
                    TapTapAccount account = TapTapLogin.getCurrentTapAccount();
                    if (account != null) {
                        AccessToken token = account.getAccessToken();
                        String openid = account.getOpenId();
                        String name = account.getName();
                        String avatar = account.getAvatar();
                        // kid and mac key become the login params of the resulting
                        // TapTapNetAccount.
                        String kid = token.getKid();
                        String macKey = token.getMacKey();
                        TapTapNetAccount tapTapNetAccount = new TapTapNetAccount(kid, macKey, avatar, name, openid);
                        callbackHelper.onFinish(tapTapNetAccount);
                    } else {
                        SolrarenCoreError error = SolrarenCoreError.newBuilder("SolrarenErrorDomainClient")
                                .setDomainMessage("token is empty")
                                .setDomainCode(100007)
                                .build();
                        callbackHelper.onError(error);
                    }

                }
            });
        }

        @Override
        public String getTaskName() {
            return null;
        }
    }

    public static class TapTapLogoutTask extends TapTapAccountBaseTask<BaseTaskStartInfo, Object> {

        @Override
        protected void onStart(BaseTaskStartInfo taskStartInfo, CallbackHelper callbackHelper) {
            boolean hasInit = TapTapNetLoginManager.getInstance().initTapTapSDK(taskStartInfo.getContext());
            if (!hasInit) {
                SolrarenCoreError error = SolrarenCoreError.newBuilder("SolrarenErrorDomainServer")
                        .setDomainMessage("")
                        .setDomainCode(0)
                        .build();
                callbackHelper.onError(error);
                return;
            }
            // Finishes with a null message right after the logout call, since the manager's
            // listener only checks isError.
            TapTapLogin.logout();
            callbackHelper.onFinish(null);
        }

        @Override
        public String getTaskName() {
            return null;
        }
    }
}
