/*
 * Signs in to Twitter through a single task that decrypts the consumer key and secret, initializes
 * the Twitter kit and starts an authorization that needs an Activity. login and silentLogin both
 * run TwitterLoginTask, passing the silently flag in the start info. The finish listener turns the
 * session's token, secret, name and ID into a TwitterAccount. setEncryptKey has to be called
 * before login for the decryption to succeed. The task stores its TwitterAuthClient in the
 * singleton so onActivityResult can hand the activity result to it, while logout only reports
 * success.
 */
package com.solraren.sdk.login.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.text.StringUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.SolrarenSDKModuleInfo;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.login.BaseAdditionLoginManager;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.solraren.sdk.task.SingleTask;
import com.solraren.sdk.task.TaskResult;

public class TwitterLoginManager extends BaseAdditionLoginManager<TwitterAccount> {

    /**
     * Replaced on each login task run. Until the first run it is null, and onActivityResult
     * forwards nothing.
     */
    private TwitterAuthClient twitterAuthClient = null;
    /**
     * Ciphertext passed to AESUtil in the login task. Its decrypted text must hold the consumer
     * key and secret separated by whitespace, and blank or undecryptable input ends login with
     * error 100002.
     */
    private String encryptKey;

    private void TwitterLoginManager() {
    }

    public static TwitterLoginManager getInstance() {
        return TwitterLoginManager.Instance.instance;
    }

    private static class Instance {
        static TwitterLoginManager instance = new TwitterLoginManager();
    }


    private void startLoginTask(Activity activity, final boolean silently, final AdditionLoginListener<TwitterAccount> mloginListener) {
        BaseTask.runTask(TwitterLoginTask.class, new TwitterLoginStartInfo(activity, silently), new BaseTask.FinishListner<TwitterLoginFinishMessage>() {
            @Override
            public void onFinish(TaskResult<TwitterLoginFinishMessage> finishResult) {
                // With a null listener the task still runs, and its result is dropped.
                if (mloginListener == null) return;
                if (finishResult.isError()) {
                    // The task builds SolrarenSDKError values in onError, and the error result is
                    // passed to onFail as is.
                    mloginListener.onFail(finishResult.getErrorResult());
                } else {

                    TwitterLoginFinishMessage loginFinishMessage = finishResult.getFinishResult();

                    TwitterAccount twitterAccount = new TwitterAccount(loginFinishMessage.getToken(),
                            loginFinishMessage.getTokenSecret(), loginFinishMessage.getUserName(),
                            loginFinishMessage.getUserId());

                    mloginListener.onSucceed(twitterAccount);
                }
            }
        });
    }

    /**
     * 强制退出
     */
    static void forceTwitterLogout() {
        twitterLogout();
    }

    /**
     * 退出登陆
     */
    private static void twitterLogout() {
        // Clears the active session only when one exists.
        TwitterSession twitterSession = (TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (twitterSession != null) {
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
        }
    }

    /**
     * 获取用户信息
     */
    private static void twitterUserInfo() {
        TwitterSession twitterSession = (TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (twitterSession == null) {
            return;
        }
        // 获取twitter用户信息
        TwitterApiClient twitterApiClient = new TwitterApiClient(twitterSession);
        AccountService service = twitterApiClient.getAccountService();

        // The flags mean includeEntities false, skipStatus false and includeEmail true. The user
        // returned is only logged.
        service.verifyCredentials(false, false, true).enqueue(new Callback<User>() {
            @Override
            public void failure(TwitterException e) {
                e.printStackTrace();
            }

            @Override
            public void success(Result<User> result) {
                User user = result.data;
                // 去掉返回参数后面的“_normal”拿到高清头像
                String avatar = user.profileImageUrl.replace("_normal", "");
                String identifier = user.idStr;
                LogUtil.d(String.format("twitter user info:%s,%s,%s,%s,%s", user.name, identifier, user.email, avatar, user.description));
            }
        });
    }


    @Override
    public void login(Activity activity, AdditionLoginListener<TwitterAccount> loginListener) {
        startLoginTask(activity, false, loginListener);
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener logoutListener) {
        // No Twitter session is cleared here; success is reported at once to a non-null listener.
        if (logoutListener != null) {
            logoutListener.onSucceed();
        }
    }

    /**
     * 悄悄登录
     */
    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<TwitterAccount> loginListener) {
        // Runs the same task as login, with silently set to true in TwitterLoginStartInfo.
        startLoginTask(activity, true, loginListener);
    }

    static class TwitterLoginStartInfo extends BaseTaskStartInfo {
        boolean silently;

        /**
         * Defaults to a non-silent login.
         */
        public TwitterLoginStartInfo(Context context) {
            this(context, false);
        }

        public TwitterLoginStartInfo(Context context, boolean silently) {
            super(context);
            this.silently = silently;
        }

        public boolean isSilently() {
            return silently;
        }
    }

    /**
     * Carries the session data from the task to startLoginTask's listener, which copies it field
     * by field into a TwitterAccount.
     */
    private static class TwitterLoginFinishMessage {
        private String token;
        private String tokenSecret;
        private String userName;
        private String userId;

        public TwitterLoginFinishMessage(String token, String tokenSecret, String userName, String userId) {
            this.token = token;
            this.tokenSecret = tokenSecret;
            this.userName = userName;
            this.userId = userId;
        }

        public String getToken() {
            return token;
        }

        public String getTokenSecret() {
            return tokenSecret;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }


    /**
     * 获取token
     */
    public static class TwitterLoginTask extends TwitterAccountBaseTask<TwitterLoginStartInfo, TwitterLoginFinishMessage> {

        @Override
        public String getTaskName() {
            return "TwitterLoginTask";
        }

        @Override
        protected void onStart(TwitterLoginStartInfo baseTaskStartInfo, final CallbackHelper callbackHelper) {
            // Both checks end with error 100002 before any SDK work, because authorize below casts
            // the context to Activity.
            if (baseTaskStartInfo.getContext() == null) {
                SolrarenSDKError error = SolrarenSDKError.newBuilder(100002)
                        .setClientMessage("contextEmpty")
                        .setErrorDomain("SDKErrorDomainSDKClient").build();
                callbackHelper.onError(error);
                return;
            } else if (!(baseTaskStartInfo.getContext() instanceof Activity)) {
                SolrarenSDKError error = SolrarenSDKError.newBuilder(100002)
                        .setClientMessage("contextNotActivity:" + baseTaskStartInfo.getContext().getClass().getName())
                        .setErrorDomain("SDKErrorDomainSDKClient").build();
                callbackHelper.onError(error);
                return;
            }
            LogUtil.d("twitter login start");
            SolrarenSDKEvents.logSDKInfo("SDK_TwitterLogin", new SolrarenSDKModuleInfo("sdk", "twitterlogin"));


            String keyString = null;

            String encryptionKey = "AES_KEY_16_BYTES";
            try {
                // Decrypts the stored encrypt key with a fixed key string. Any exception is
                // printed and leaves keyString null, which the blank check below turns into an
                // error.
                keyString = AESUtil.decryptAesEcbP5_128_Base64(encryptionKey, TwitterLoginManager.getInstance().getEncryptKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtil.isBlank(keyString)) {
                SolrarenSDKError error = SolrarenSDKError.newBuilder(100002)
                        .setClientMessage("twitter key is null")
                        .setErrorDomain("SDKErrorDomainSDKClient").build();
                callbackHelper.onError(error);
                return;
            }
            // Example: decrypted text "abc  xyz" splits on runs of whitespace into "abc" and
            // "xyz", giving the consumer key and the consumer secret.
            String keyArray[] = keyString.split("\\s+");
            String consumerKey = keyArray[0];
            String consumerSecret = keyArray[1];

            // Twitter is initialized again with these credentials on every login run, before the
            // auth client is created.
            Twitter.initialize(new TwitterConfig.Builder(baseTaskStartInfo.getContext()).logger(new DefaultLogger(Log.DEBUG))
                    .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret)).debug(AppUtils.isDebugApp(AppUtils.getApp()))
                    .build());
            TwitterAuthClient client = new TwitterAuthClient();
            client.authorize((Activity) baseTaskStartInfo.getContext(), new Callback<TwitterSession>() {
                @Override
                public void failure(TwitterException e) {
                    LogUtil.e("twitter login fail:" + e);
                    // Only auth failures clear the active session. Every failure is reported with
                    // code 103000.
                    if (e instanceof TwitterAuthException) {
                        TwitterLoginManager.forceTwitterLogout();
                    }
                    SolrarenSDKError error = SolrarenSDKError.newBuilder(103000)
                            .setClientMessage(e.getMessage())
                            .setErrorDomain("SDKErrorDomainSDKClient").build();
                    callbackHelper.onError(error);
                    e.printStackTrace();
                }

                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterAuthToken authToken = result.data.getAuthToken();
                    String token = authToken.token;
                    String secret = authToken.secret;
                    String userName = result.data.getUserName();
                    // The numeric user ID becomes a String by concatenation, so 12345 becomes
                    // "12345".
                    String userId = "" + result.data.getUserId();
                    LogUtil.i(String.format("twitter login successful userName:%s,userId:%S", userName, userId));
                    callbackHelper.onFinish(new TwitterLoginFinishMessage(token, secret, userName, userId));
                }
            });
            // Stored after authorize is started, so onActivityResult can pass the authorization
            // screen's result to this client.
            TwitterLoginManager.getInstance().setTwitterAuthClient(client);


        }
    }


    public void setTwitterAuthClient(TwitterAuthClient twitterAuthClient) {
        this.twitterAuthClient = twitterAuthClient;
    }

    /**
     * Returns true whether or not a client was there to take the result.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (twitterAuthClient != null) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
        return true;
    }


    /**
     * Gives every Twitter task the same tag, the abstract base class itself.
     */
    public abstract static class TwitterAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {

        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return TwitterAccountBaseTask.class;
        }
    }

}
