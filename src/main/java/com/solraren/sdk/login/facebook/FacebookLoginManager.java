/*
 * Drives Facebook sign-in and sign-out for the SDK through one shared manager whose work runs as
 * BaseTask tasks. Login and silent login both go through startLoginTask, which runs
 * FacebookLoginTask. That task creates a fresh CallbackManager, stores it on the singleton and
 * opens Facebook's login flow, so the host must forward its Activity results to onActivityResult
 * for any outcome to arrive. A successful login triggers a Graph "me" request whose fields,
 * together with the token and bonus, become the FacebookAccount handed to the caller's listener.
 * Logout runs FaceBookLogoutTask, which clears the current Facebook token through innerLogout.
 */
package com.solraren.sdk.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valderia.core.utils.LogUtil;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.SolrarenSDKModuleInfo;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.login.BaseAdditionLoginManager;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.solraren.sdk.task.SingleTask;
import com.solraren.sdk.task.TaskResult;

import java.util.Arrays;

import org.json.JSONObject;

import androidx.annotation.Nullable;

public class FacebookLoginManager extends BaseAdditionLoginManager<FacebookAccount> {
    /**
     * Holds the CallbackManager of the most recent login attempt. It is null until a login starts,
     * and each new attempt replaces it.
     */
    private CallbackManager callbackManager = null;
    /**
     * Copied into each FacebookAccount built on success. It is read when the task finishes, not
     * when it starts.
     */
    private String bonus;
    public static FacebookLoginManager getInstance() {
        return Instance.instance;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the single instance exactly once, even across threads.
     */
    private static class Instance {
        static FacebookLoginManager instance = new FacebookLoginManager();
    }

    public void init(String bonus) {
        this.bonus = bonus;
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<FacebookAccount> mloginListener) {
        startLoginTask(activity, false, mloginListener);
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener logoutListener) {
        BaseTask.runTask(FaceBookLogoutTask.class, new BaseTaskStartInfo(activity), new BaseTask.FinishListner<Object>() {
            @Override
            public void onFinish(TaskResult<Object> finishResult) {
                if (logoutListener == null) {
                    return;
                }
                if (finishResult.isError()) {
                    logoutListener.onFail(finishResult.getErrorResult());
                } else {
                    logoutListener.onSucceed();
                }
            }
        });
    }

    /**
     * Passes each activity result to the current CallbackManager, which dispatches it to the
     * callback registered in FacebookLoginTask. Results that arrive before any login has started
     * are ignored, and the method returns true whether or not a manager was set.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        return true;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    private void startLoginTask(Activity activity, boolean silently, AdditionLoginListener<FacebookAccount> mloginListener) {
        getInstance().init(bonus);
        BaseTask.runTask(FacebookLoginTask.class, new FacebookLoginStartInfo(activity, silently), new BaseTask.FinishListner<FacebookLoginFinishMessage>() {
            @Override
            public void onFinish(TaskResult<FacebookLoginFinishMessage> finishResult) {
                if (mloginListener == null) {
                    return;
                }

                // Errors go to onFail. A non-error result is either a cancel marker, reported
                // through onCancel, or carries the token and profile used to build the account.
                // With a null listener the outcome is dropped.
                if (finishResult.isError()) {
                    mloginListener.onFail(finishResult.getErrorResult());
                } else {
                        if (finishResult.getFinishResult().isCancel()) {
                            mloginListener.onCancel();
                        } else {
                            FacebookLoginFinishMessage facebookLoginMessage = finishResult.getFinishResult();
                            FacebookAccount facebookAccount = new FacebookAccount(facebookLoginMessage.getAccessToken(), facebookLoginMessage.getAvatar(),
                                    facebookLoginMessage.getNickName(), facebookLoginMessage.getEmail(), bonus);
                            mloginListener.onSucceed(facebookAccount);
                        }
                }
            }
        });
    }

    /**
     * Logs out of Facebook and clears the cached token only when an unexpired current token
     * exists. With no token, or an expired one, it changes nothing but still calls onSucceed, so
     * this path never reports failure.
     */
    private void innerLogout(final AdditionLogoutListener logoutListener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            LoginManager.getInstance().logOut();
            AccessToken.setCurrentAccessToken(null);
        }
        logoutListener.onSucceed();
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<FacebookAccount> mloginListener) {
        startLoginTask(activity, true, mloginListener);
    }

    static class FacebookLoginStartInfo extends BaseTaskStartInfo {
        /**
         * Set to false by login and true by silentLogin. The one-argument constructor also
         * defaults it to false.
         */
        boolean silently = false;

        public boolean isSilently() {
            return silently;
        }

        public FacebookLoginStartInfo(Context context) {
            this(context, false);
        }

        public FacebookLoginStartInfo(Context context, boolean silently) {
            super(context);
            this.silently = silently;
        }
    }

    /**
     * Carries the task's outcome to startLoginTask. A cancel message is built with the empty
     * constructor, so its token and profile fields are null and are only read when isCancel is
     * false.
     */
    private static class FacebookLoginFinishMessage {
        private AccessToken accessToken;
        private String avatar;
        private String nickName;
        private String email;

        public AccessToken getAccessToken() {
            return accessToken;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getEmail() {
            return email;
        }

        public String getNickName() {
            return nickName;
        }
        boolean cancel = false;

        public boolean isCancel() {
            return cancel;
        }

        public FacebookLoginFinishMessage setCancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }

        public FacebookLoginFinishMessage(AccessToken accessToken, String avatar, String nickName, String email) {
            this.accessToken = accessToken;
            this.avatar = avatar;
            this.nickName = nickName;
            this.email = email;
        }

        public FacebookLoginFinishMessage() {

        }
    }

    /**
     * Base for both tasks. getSingleTag returns this base class rather than the concrete class, so
     * the login and logout tasks report the same tag.
     */
    public abstract static class FacebookAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return FacebookAccountBaseTask.class;
        }
    }

    public static class FacebookLoginTask extends FacebookAccountBaseTask<FacebookLoginStartInfo, FacebookLoginFinishMessage> {
        @Override
        public String getTaskName() {
            return "FacebookLoginTask";
        }

        @Override
        protected void onStart(FacebookLoginStartInfo startInfo, final CallbackHelper callbackHelper) {
            // The login flow needs an Activity. A missing context and a non-Activity context both
            // fail with 100002, and the client message tells the two cases apart, the second one
            // naming the context's class.
            if (startInfo.getContext() == null) {
                SolrarenSDKError error = SolrarenSDKError.newBuilder(100002).setClientMessage("contextEmpty").setErrorDomain("SDKErrorDomainSDKClient").build();
                callbackHelper.onError(error);
                return;
            }

            if (!(startInfo.getContext() instanceof Activity)) {
                SolrarenSDKError error = SolrarenSDKError.newBuilder(100002).setClientMessage("contextNotActivity:" + startInfo.getContext().getClass().getName()).setErrorDomain("SDKErrorDomainSDKClient").build();
                callbackHelper.onError(error);
                return;
            }

            SolrarenSDKEvents.logSDKInfo("SDK_FacebookLogin", new SolrarenSDKModuleInfo("sdk", "facebooklogin"));

            // A new CallbackManager is created for each attempt and put on the singleton before
            // login starts, so onActivityResult routes this attempt's result to the callback
            // below.
            CallbackManager callbackManagerT = CallbackManager.Factory.create();
            FacebookLoginManager.getInstance().setCallbackManager(callbackManagerT);
            final LoginManager loginManager = LoginManager.getInstance();

            loginManager.registerCallback(callbackManagerT, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // 登录成功
                    LogUtil.i("FacebookLoginManager 1");

                    final AccessToken accessTokenT = loginResult.getAccessToken();

                    // On success the task does not finish here; it finishes only inside this Graph
                    // request's callback.
                    GraphRequest request = GraphRequest.newMeRequest(accessTokenT, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(@Nullable JSONObject objectT, @Nullable GraphResponse response) {
                            String emailT = "";
                            String nameT = "";
                            String profileImageUrlT = "";
                            // If the response object is null, the first optString throws and all
                            // three values stay empty strings. The task then still finishes with
                            // the token, so a failed profile lookup never becomes a login error.
                            try {
                                emailT = objectT.optString("email");
                                nameT = objectT.optString("name");
                                profileImageUrlT = "https://graph.facebook.com/" + objectT.optString("id") + "/picture?type=large";

                                LogUtil.i("FacebookLoginManager email:" + emailT + " name:" + nameT + " profileImageUrl:" + profileImageUrlT);
                            }catch (Exception e){
                                e.printStackTrace();
                                LogUtil.i("FacebookLoginManager 2:" + e);
                            }

                            callbackHelper.onFinish(new FacebookLoginFinishMessage(accessTokenT, profileImageUrlT, nameT, emailT));
                        }
                    });

                    Bundle parameters = new Bundle();
                    // Limits the Graph response to the id, name and email that onCompleted reads.
                    parameters.putString("fields", "id,name,email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    LogUtil.i("FacebookLoginManager 3");
                    // 登录取消
                    callbackHelper.onFinish(new FacebookLoginFinishMessage().setCancel(true));
                }

                @Override
                public void onError(FacebookException error) {
                    // 登录失败
                    if (error instanceof FacebookAuthorizationException) {
                        // On an authorization error, any cached token is logged out and cleared
                        // before the error is reported, so the next attempt starts without it.
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                            AccessToken.setCurrentAccessToken(null);
                        }
                    }
                    LogUtil.e("Facebook Login onError:" + error.toString());
                    // Every Facebook error, whether authorization-related or not, reaches the
                    // caller as 102000 with Facebook's message attached.
                    SolrarenSDKError solrarenSDKError = SolrarenSDKError.newBuilder(102000).setClientMessage(error.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build();
                    callbackHelper.onError(solrarenSDKError);
                }
            });
            // Starts login with the public_profile and email read permissions. The outcome arrives
            // later, through onActivityResult and the callback registered above.
            loginManager.logInWithReadPermissions((Activity) startInfo.getContext(), Arrays.asList("public_profile", "email"));
        }
    }

    public static class FaceBookLogoutTask extends FacebookAccountBaseTask<BaseTaskStartInfo, Object> {
        @Override
        protected void onStart(BaseTaskStartInfo startInfo, final CallbackHelper callbackHelper) {
            // Turns innerLogout's listener into task completion: success finishes with a null
            // result, and failure becomes a task error.
            FacebookLoginManager.getInstance().innerLogout(new AdditionLogoutListener() {
                @Override
                public void onFail(SolrarenSDKError error) {
                    callbackHelper.onError(error);
                }

                @Override
                public void onSucceed() {
                    callbackHelper.onFinish(null);
                }
            });
        }

        @Override
        public String getTaskName() {
            return null;
        }
    }
}
