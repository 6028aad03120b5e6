/*
 * Runs Huawei account sign-in and sign-out for the SDK through a singleton created on first use.
 * login builds the auth service for the given activity, then runs HmsLoginTask through BaseTask.
 * The task calls silentSignInByHwId, which stores its listener in mLoginListener. The result comes
 * back either from the silent sign-in task or, after the sign-in screen, through onActivityResult,
 * which reads that same field. The task's finish message is then turned back into an HmsAccount, a
 * cancel or an error for the caller's listener. mAuthService and mLoginListener are shared mutable
 * state replaced on each call, so login, logout or silentLogin must build the service before the
 * private helpers use it.
 */
package com.solraren.sdk.login.hms;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.valderia.core.utils.LogUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.login.BaseAdditionLoginManager;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.solraren.sdk.task.SingleTask;
import com.solraren.sdk.task.TaskResult;

/**
 * 华为登录管理类，单例模式
 */
public class HmsLoginManager extends BaseAdditionLoginManager<HmsAccount> {
    private static final String TAG = "HmsLoginManager";
    /**
     * The request code HmsActivityResultCallback hands the sign-in result back under.
     */
    static final int REQUEST_CODE_SIGN_IN = 1000;
    /**
     * Rebuilt from the current activity on every login, logout and silentLogin call; the private
     * sign-in, sign-out and cancel helpers use whichever service was built last.
     */
    private AccountAuthService mAuthService;
    private AccountAuthParams mAuthParam;
    /**
     * Package-private and replaced on each silent sign-in, so onActivityResult and the silent
     * success callback report to whichever listener was stored last.
     */
    AdditionLoginListener<HmsAccount> mLoginListener;

    /**
     * 构造
     */
    private HmsLoginManager() {
        // Built once, when the singleton is created. It asks for email, an authorization code and
        // the carrier id on top of the default parameters; the authorization code is what
        // HmsAccount.getLoginParams later puts under code.
        this.mAuthParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setEmail().setAuthorizationCode().setCarrierId()
                .createParams();
    }

    /**
     * 取消授权（适用于华为帐号）
     */
    private void cancelAuthorization() {
        // Depends on mAuthService having been built by an earlier login, logout or silentLogin
        // call; the outcome is only logged and no listener is told.
        Task<Void> task = mAuthService.cancelAuthorization();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtil.i(TAG, "cancelAuthorization success");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.i(TAG, "cancelAuthorization failure:" + e.getClass().getSimpleName());
            }
        });
    }

    /**
     * 处理登录成功的result
     *
     * @param signInAccount 华为登录账户信息
     */
    private void dealWithResultOfSignIn(AuthAccount signInAccount) {
        // Token, authorization code and id token are logged only as present or absent booleans,
        // while the other profile fields are logged as values before the stored listener is
        // notified.
        LogUtil.i(TAG, "authCode present:" + (signInAccount.getAuthorizationCode() != null));
        LogUtil.i(TAG, "CarrierId:" + signInAccount.getCarrierId());
        LogUtil.i(TAG, "unionid:" + signInAccount.getUnionId());
        LogUtil.i(TAG, "openId:" + signInAccount.getOpenId());
        LogUtil.i(TAG, "AccessToken present:" + (signInAccount.getAccessToken() != null));
        LogUtil.i(TAG, "DisplayName:" + signInAccount.getDisplayName());
        LogUtil.i(TAG, "email:" + signInAccount.getEmail());
        LogUtil.i(TAG, "gender:" + signInAccount.getGender());
        LogUtil.i(TAG, "idToken present:" + (signInAccount.getIdToken() != null));
        LogUtil.i(TAG, "avatar:" + signInAccount.getAvatarUri().toString());

        if (mLoginListener != null) {
            mLoginListener.onSucceed(new HmsAccount(signInAccount));
        }
    }

    /**
     * 获取单例
     *
     * @return HmsLoginManager
     */
    public static HmsLoginManager getInstance() {
        // Instance is a nested holder class, so the manager is constructed on the first
        // getInstance call, and class initialisation makes that happen once.
        return Instance.instance;
    }

    /**
     * 登出
     */
    private void signOut(AdditionLogoutListener logoutListener) {
        // On failure the exception text becomes the client message of an error with code -1 in the
        // client error domain. logoutListener is called without a null check, which logout covers
        // by always passing its own wrapper.
        Task<Void> task = mAuthService.signOut();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtil.i(TAG, "signOut Success");
                logoutListener.onSucceed();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.i(TAG, "signOut fail");
                logoutListener.onFail(SolrarenSDKError.newBuilder(-1).setClientMessage(e.toString())
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
        });
    }


    /**
     * 静默登录，适用于华为用户
     */
    private void silentSignInByHwId(Activity activity, AdditionLoginListener<HmsAccount> mLoginListener) {
        // Stores the listener before starting, so a result that arrives later through
        // onActivityResult goes to this caller.
        this.mLoginListener = mLoginListener;
        Task<AuthAccount> task = mAuthService.silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {

                // Reads the field at callback time rather than the parameter, so if a newer call
                // has replaced the listener, that newer listener receives this result.
                AdditionLoginListener<HmsAccount> currentListener = HmsLoginManager.this.mLoginListener;
                if (currentListener != null) {
                    currentListener.onSucceed(new HmsAccount(authAccount));
                }

            }
        });

        // A failed silent sign-in (a user who never authorised the app) opens the sign-in screen;
        // its result reaches onActivityResult through HmsActivityResultCallback.
        task.addOnFailureListener(new HmsSilentSignInFailureListener(activity, mAuthService));
    }


    private void startLoginTask(Activity activity,AdditionLoginListener<HmsAccount> listener){
        // BaseTask runs HmsLoginTask with the activity as start info. An error result goes to
        // onFail, a finish message with cancel set goes to onCancel, and any other result goes to
        // onSucceed with a new HmsAccount around the returned AuthAccount.
        BaseTask.runTask(HmsLoginTask.class, new BaseTaskStartInfo(activity), new BaseTask.FinishListner<HmsLoginFinishMessage>() {
            @Override
            public void onFinish(TaskResult<HmsLoginFinishMessage> result) {
                if(listener != null){
                    if(result.isError()){
                        listener.onFail(result.getErrorResult());
                    }else {
                        if(result.getFinishResult().isCancel()){
                            listener.onCancel();
                        }else {
                            listener.onSucceed(new HmsAccount(result.getFinishResult().getSignedInAccount()));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<HmsAccount> listener) {
        // The service is tied to this activity, so it is rebuilt on each call before the task
        // starts.
        mAuthService = AccountAuthManager.getService(activity, mAuthParam);
        this.startLoginTask(activity,listener);
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener logoutListener) {
        mAuthService = AccountAuthManager.getService(activity, mAuthParam);
        // Wraps the caller's listener so that a null logoutListener is tolerated, since signOut
        // calls its listener unchecked.
        this.signOut(new AdditionLogoutListener() {
            @Override
            public void onFail(SolrarenSDKError error) {
                if(logoutListener != null){
                    logoutListener.onFail(error);
                }
            }

            @Override
            public void onSucceed() {
                if(logoutListener != null){
                    logoutListener.onSucceed();
                }
            }
        });
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {

        // Only the sign-in request code is handled here. All other results are ignored.
        if (requestCode == REQUEST_CODE_SIGN_IN) {

            LogUtil.i(TAG, "onActivitResult of sigInInIntent, request code: " + REQUEST_CODE_SIGN_IN);

            // The parsed task is read right away; its exception is cast to ApiException to obtain
            // the status code.
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);

            if (authAccountTask.isSuccessful()) {
                AuthAccount authAccount = authAccountTask.getResult();
                if (mLoginListener != null) {
                    this.mLoginListener.onSucceed(new HmsAccount(authAccount));
                }
            } else {
                //获取登录错误状态码
                int status = ((ApiException)authAccountTask.getException()).getStatusCode();
                String message = ((ApiException)authAccountTask.getException()).getMessage();
                LogUtil.e(TAG, "sign in failed : " + status);
                if (mLoginListener != null) {
                    // Any status other than the cancel code becomes an onFail error that carries
                    // the status as its code. For example, a status of 7 gives an error with code
                    // 7 and the message Login Error.
                    switch (status) {
                        // 2012: sign-in was cancelled
                        case 2012 :
                            mLoginListener.onCancel();
                            break;
                        default:{
                            mLoginListener.onFail(SolrarenSDKError.newBuilder(status).setClientMessage("Login Error").setErrorDomain("SDKErrorDomainSDKClient").build());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<HmsAccount> listener) {
        mAuthService = AccountAuthManager.getService(activity, mAuthParam);

    }

    /**
     * Carries the task outcome: either cancel set to true or the signed-in AuthAccount. The fluent
     * setters return this, so each message is built in one expression.
     */
    private static class HmsLoginFinishMessage{
        private AuthAccount authAccount = null;
        public AuthAccount getSignedInAccount() {
            return authAccount;
        }
        private boolean cancel = false;
        public boolean isCancel() {
            return cancel;
        }

        public HmsLoginFinishMessage setCancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }
        public HmsLoginFinishMessage setSignedInAccount(AuthAccount authAccount) {
            this.authAccount = authAccount;
            return this;
        }
    }

    /**
     * Each subclass reports HmsAccountBaseTask.class as its single tag, so all Huawei account
     * tasks share one tag in SingleTask.
     */
    public abstract static class HmsAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo,FinishMessage>{
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return HmsAccountBaseTask.class;
        }
    }
    public static class HmsLoginTask extends HmsAccountBaseTask<BaseTaskStartInfo, HmsLoginFinishMessage>{
        @Override
        protected void onStart(BaseTaskStartInfo baseTaskStartInfo, BaseTask<BaseTaskStartInfo, HmsLoginFinishMessage>.CallbackHelper callbackHelper) {
            // The context must be an Activity because silentSignInByHwId takes one; any other
            // context ends the task with error 100002 naming the context class.
            if(baseTaskStartInfo.getContext() == null || !(baseTaskStartInfo.getContext() instanceof Activity)){
                callbackHelper.onError(SolrarenSDKError.newBuilder(100002).setClientMessage("Param Error:contextNotActivity:"+baseTaskStartInfo.getContext().getClass().getName()).setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }
            // Bridges the manager's listener into task completion: cancel and success finish the
            // task with a message, and failure ends it with the error.
            HmsLoginManager.getInstance().silentSignInByHwId((Activity) baseTaskStartInfo.getContext(), new AdditionLoginListener<HmsAccount>() {
                @Override
                public void onCancel() {
                    callbackHelper.onFinish(new HmsLoginFinishMessage().setCancel(true));
                }

                @Override
                public void onFail(SolrarenSDKError error) {
                    callbackHelper.onError(error);
                }

                @Override
                public void onSucceed(HmsAccount account) {
                    callbackHelper.onFinish(new HmsLoginFinishMessage().setSignedInAccount(account.getAuthAccount()));
                }
            });


        }

        @Override
        public String getTaskName() {
            return null;
        }
    }

    private static class Instance {
        static HmsLoginManager instance = new HmsLoginManager();
    }
}
