/*
 * Serves as the entry point an app uses to set up the SDK and then reach login, license, reward,
 * product, purchase and version features. initialize must run first: it reads the app id, public
 * key, channel and encryption version from the manifest metadata into SdkContext, builds the
 * single instance, and starts a first login or a token refresh. Most account and purchase methods
 * then guard themselves with checkInit, which needs a user with a user id, and the product and
 * purchase queries also verify the token first and then retry themselves. The work is handed on to
 * ApiClient, TokenVerifier, LoginManager2, LicenseManager and PaymentDialog, with results passed
 * back through GarveVioCallback.
 */
package com.garvevio.opensdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.common.model.SDKLocales;
import com.garvevio.opensdk.http.ApiClient;
import com.garvevio.opensdk.http.HttpConstants;
import com.garvevio.opensdk.http.HttpExecutor;
import com.garvevio.opensdk.util.ManifestUtils;
import com.garvevio.opensdk.util.ReportScheduler;
import com.garvevio.opensdk.util.SdkConfig;
import com.garvevio.opensdk.util.SdkContext;
import com.garvevio.opensdk.util.SdkLogger;
import com.garvevio.opensdk.util.SignatureVerifier;
import com.garvevio.opensdk.util.StringUtils;
import com.garvevio.opensdk.util.TokenVerifier;
import com.garvevio.opensdk.util.channel.ChannelUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GarveVioOpenSDK {

    /**
     * Accepted values for signMethod, which the constructor passes to the channel info; callers
     * set it through the deprecated setSignMethod.
     */
    public static final String SIGN_METHOD_SHA256 = "sha256";
    public static final String SIGN_METHOD_SHA1 = "sha1";
    /**
     * Shared by all instances and read only when the constructor runs, so a change through
     * setSignMethod takes effect only if made before initialize.
     */
    private static String signMethod = SIGN_METHOD_SHA256;
    private final static Object instanceLock = new Object();
    /**
     * Set by initialize only after the manifest checks pass; it stays null when initialize
     * reported an error, and getInstance then throws.
     */
    private static GarveVioOpenSDK instance;
    /**
     * Guards the lazy creation of httpClient in getHttpClient.
     */
    private Object httpClientLock = new Object();
    private HttpExecutor httpClient;

    private LoginManager2 loginManager;
    private LicenseManager licenseManager;
    /**
     * Created once per instance and reused by every purchase call, which resets its product,
     * callback and extra params before showing it.
     */
    private PaymentDialog paymentDialog;

    /**
     * Runs only from initialize, after the app id and key checks succeed.
     */
    private GarveVioOpenSDK(@NonNull Activity context) {
        // Must come first: the steps below read the channel info, app id and user through
        // SdkContext.
        SdkContext.init(context);

        paymentDialog = PaymentDialog.newInstance();
        licenseManager = new LicenseManager(context.getApplicationContext());
        loginManager = new LoginManager2();

        // 初始化渠道信息
        SdkContext.getChannelInfo().init(context, signMethod);

        // The connection settings are applied before getHttpClient builds the shared client, which
        // is then registered in HttpConstants.
        HttpExecutor.setKeepAlive(true);
        HttpExecutor.setMaxConnections(20);
        HttpConstants.setHttpClient(getHttpClient());

        // Each initialize replaces the user with a new SdkUser carrying only the app id and stores
        // it, so checkInit fails until a user id is set on it.
        SdkContext.setUser(new SdkUser());
        SdkContext.getUser().setAppId(SdkContext.getAppId());
        PrefsStore.saveUser(context, SdkContext.getUser());

        PrefsStore.checkEncVersion(context);

        SdkConfig.init(context);
        SdkConfig.checkConfig();
    }

    /**
     * The null check happens outside the lock, so the lock only covers the read that is returned;
     * throws IllegalStateException if initialize never succeeded.
     */
    public static GarveVioOpenSDK getInstance() {
        if (instance == null) {
            throw new IllegalStateException("GarveVioOpenSDK#getInstance() must be invoked after GarveVioOpenSDK.initialize(Context)");
        } else {
            synchronized (instanceLock) {
                return instance;
            }
        }
    }

    /**
     * Creates the client on the first call with a timeout argument of 10000 and returns the same
     * object on every later call.
     */
    private HttpExecutor getHttpClient() {
        synchronized (httpClientLock) {
            if (httpClient == null) {
                httpClient = HttpExecutor.withTimeout(10000);
            }

            return httpClient;
        }
    }

    /**
     * Order: metadata checks, channel name, encryption version, then instance creation and login.
     * Any metadata error is sent to initCallback as a ResponseThrowable with code 1000 and null is
     * returned; on success the new instance is returned and initCallback is handed to the login or
     * refresh that starts here.
     */
    public static GarveVioOpenSDK initialize(@NonNull GarveVioCallback initCallback, @NonNull Activity context) {
        String errorMsg = null;

        BaseBundle metaData = ManifestUtils.getMetaData(context);
        // check app id
        if (SdkContext.getAppId() == null) {
            // The app id and key are read only when no app id is set yet, so a second initialize
            // keeps the first app id and key and skips these errors.
            if (metaData != null) {
                if (metaData.containsKey("com.garvevio.APP_ID")
                        && StringUtils.isValid(metaData.getString("com.garvevio.APP_ID"))) {
                    SdkContext.setAppId(metaData.getString("com.garvevio.APP_ID"));

                    // A key from the manifest takes priority, otherwise the default key from
                    // SdkConfig is used; any non-null message returned by setPublicKey is treated
                    // as a failure below.
                    if (metaData.containsKey("com.garvevio.PUBLIC_KEY")
                            && StringUtils.isValid(metaData.getString("com.garvevio.PUBLIC_KEY"))) {
                        errorMsg = SignatureVerifier.setPublicKey(String.valueOf(metaData.getString("com.garvevio.PUBLIC_KEY")));
                    } else {
                        errorMsg = SignatureVerifier.setPublicKey(SdkConfig.getDefaultPublicKey());
                    }
                } else {
                    errorMsg = "APP_ID not defined. You must provide APP_ID in AndroidManifest.xml.\n" +
                            "<meta-data\n" +
                            "    android:name=\"com.garvevio.APP_ID\"\n" +
                            "    android:value=\"<Your App Id>\" />";
                }
            } else {
                errorMsg = "Can\\'t get Application metadata";
            }
        }

        // check channel name
        if (metaData != null
                && metaData.containsKey("CHANNEL_NAME")
                && StringUtils.isValid(metaData.getString("CHANNEL_NAME"))) {
            // 优先使用AndroidManifest.xml中定义的渠道号
            SdkContext.getChannelInfo().setChannelName(metaData.getString("CHANNEL_NAME"));
        } else {
            // 其次从apk解析
            long time = System.currentTimeMillis();
            // Used only when the manifest has no usable CHANNEL_NAME; the time the parse took is
            // logged.
            String apkChannel = ChannelUtils.getChannel(context);
            SdkLogger.debug("getc=" + apkChannel + ", wash t=" + (System.currentTimeMillis() - time));

            SdkContext.getChannelInfo().setChannelName(apkChannel);
        }

        // check encryption version
        if (SdkContext.encVersion == null) {
            // Set once: a missing ENC_VERSION key gives 0, and a later initialize keeps the
            // earlier value. The channel name and this value are stored even when an error is
            // reported below.
            SdkContext.encVersion = (metaData != null && metaData.containsKey("com.garvevio.ENC_VERSION")) ? metaData.getInt("com.garvevio.ENC_VERSION") : 0;
        }
        SdkLogger.debug("encVersion = " + SdkContext.encVersion);

        if (errorMsg != null) {
            initCallback.onError(new ResponseThrowable(1000, errorMsg).toString());
            return null;
        }

        // Replaces any earlier instance; getInstance returns this object from here on.
        instance = new GarveVioOpenSDK(context);

        // An empty stored access token starts a first login, otherwise the stored token is
        // refreshed; both are given initCallback and the launching activity.
        String accessToken = PrefsStore.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            // 首次登录
            TokenVerifier.startLogin(initCallback, context);
        } else {
            // 自动登录
            TokenVerifier.refreshToken(initCallback, context);
        }

        return instance;
    }

    /**
     * Returns false and leaves the current locale unchanged when SDKLocales does not allow the
     * value.
     */
    public static boolean setLocale(String locale) {
        SdkLogger.debug("set locale: " + locale);

        if (SDKLocales.checkAllowed(locale)) {
            SdkContext.setLocale(locale);
            SdkLogger.debug("final set: " + locale);
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkResponseSign(String jsonObject) {
        // Passes a null callback, so only the boolean result reports the outcome.
        return SignatureVerifier.verifyWithCallback(jsonObject, (GarveVioCallback) null);
    }

    public static boolean checkResponseSignByKey(String jsonObject, String key) {
        return SignatureVerifier.verifyWithKey(jsonObject, key);
    }

    /**
     * Fixes encVersion at 1; the four-argument overload lets the caller pick it, and neither reads
     * SdkContext.encVersion.
     */
    public static boolean checkDataSignByKey(String data, String sign, String publicKey) {
        return SignatureVerifier.verifyEncrypted(data, sign, publicKey, 1);
    }

    public static boolean checkDataSignByKey(String data, String sign, String publicKey, int encVersion) {
        return SignatureVerifier.verifyEncrypted(data, sign, publicKey, encVersion);
    }

    /**
     * Both getters delegate to extractData and differ only in its boolean flag, true here and
     * false in getDataSourceFromResponse.
     */
    public static String getDataFromResponse(String jsonObject) {
        return SignatureVerifier.extractData(jsonObject, true);
    }

    public static String getDataSourceFromResponse(String jsonObject) {
        return SignatureVerifier.extractData(jsonObject, false);
    }

    public static String decode(String source) {
        return SignatureVerifier.base64Decode(source);
    }

    /**
     * Strips the dots from the version name and parses the rest: "2.2.4" becomes "224" and so 224.
     */
    public static int getSDKVersionCode() {
        return Integer.parseInt("2.2.4".replace(".", ""));
    }

    public static String getSDKVersionName() {
        return "2.2.4";
    }

    /**
     * Malformed JSON is printed and reported as false rather than thrown.
     */
    public static boolean isEncVersion2(String msg) {
        try {
            return SignatureVerifier.isV2Format(new JSONObject(msg));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isEncVersion2(JSONObject jsonObj) {
        return SignatureVerifier.isV2Format(jsonObj);
    }

    /**
     * Reports are uploaded before the login data is cleared. garveVioId goes back to 0, so
     * openGameDetail falls back to the package name.
     */
    public static void logout(Context context) {
        SdkLogger.debug("logout");
        ReportScheduler.getInstance().uploadReports();
        PrefsStore.clearLoginData(context);
        SdkContext.garveVioId = 0;
    }

    /**
     * The callback is optional and, when present, gets the same fixed success JSON after logout
     * finishes.
     */
    public static void logout(GarveVioCallback logoutCallback, Context context) {
        SdkLogger.debug("logout callback");

        logout(context);

        if (logoutCallback != null) {
            logoutCallback.onSuccess("{\"code\":200,\"message\":\"success\"}");
        }
    }

    /**
     * Only affects instances built after the call, since signMethod is read in the constructor.
     */
    @Deprecated
    public static void setSignMethod(String method) {
        signMethod = method;
    }

    /**
     * 获取最新版本。
     *
     * @param callback 请求结果回调
     */
    public void latestVersionCode(GarveVioCallback callback) {
        // Forwards both outcomes of the latest version request to callback unchanged.
        ApiClient.getInstance().fetchLatestVersion(new GarveVioCallback() {
            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 设置是否显示升级按钮
     *
     * @param upgradeVisible true 显示升级，false 隐藏升级按钮
     */
    public static void setUpgradeVisible(boolean upgradeVisible) {
        // Stored in SdkContext, so no instance is needed to change it.
        SdkContext.setUpgradeVisible(upgradeVisible);
    }

    /**
     * 绑定开发商用户ID
     *
     * @param devUserId 用户ID
     * @param callback  绑定后的回调
     */
    public void bindUserId(@NonNull GarveVioCallback callback, String devUserId) {
        // Checks only that a user object exists, not its user id as checkInit does, and throws
        // rather than reporting through callback.
        if (SdkContext.getUser() == null) {
            SdkLogger.debug("no init");
            throw new IllegalStateException("must be invoked after GarveVioOpenSDK.initialize(Context)");
        }

        SdkLogger.debug("bindUserId:" + devUserId);
        // Goes through getInstance, so it also throws when initialize did not succeed; the fixed
        // success JSON and true are passed with the callback.
        getInstance().loginManager.bindUserId(devUserId, callback,
                "{\"code\":200,\"message\":\"success\"}", true);
    }

    public void checkLicense(GarveVioCallback checkCallback) {
        // Reports a 401 error through checkCallback and stops when there is no user id.
        if (!checkInit(checkCallback)) {
            return;
        }

        licenseManager.checkLogin(checkCallback);
    }

    public void checkReward(GarveVioCallback callback) {
        if (!checkInit(callback)) {
            return;
        }

        // 已经完成绑定，不再更新状态
        if (SdkContext.rewardStatus == 1) {
            // A status of 1 is final, so the stored reward JSON is returned without a request.
            callback.onSuccess(SdkContext.getRewardJson());
            return;
        }

        // Fetches the connection info for the current user; the reply is read as
        // data.result.bindedReward, and only when data.type is SUCCESS.
        ApiClient.getInstance().fetchConnectionUserInfo(SdkContext.getUser().getQooUserId(), new GarveVioCallback() {
            @Override
            public void onError(String msg) {
                SdkLogger.debug("what s3: " + msg);
                callback.onError(msg);
            }

            @Override
            public void onSuccess(String result) {
                SdkLogger.debug("what s1: " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.optJSONObject("data");

                    if (data != null && "SUCCESS".equals(data.optString("type"))) {
                        JSONObject resultData = data.optJSONObject("result");
                        if (StringUtils.isValid(resultData)) {
                            // Only a valid result object updates rewardStatus; otherwise the old
                            // value stays.
                            SdkContext.rewardStatus = resultData.optInt("bindedReward");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SdkLogger.debug("what s2: " + SdkContext.rewardStatus);
                // Reached even on a parse failure or a reply that is not SUCCESS, so callback then
                // gets onSuccess with the previous reward status.
                callback.onSuccess(SdkContext.getRewardJson());
            }
        });
    }

    /**
     * 关闭支付页面
     *
     * @throws IllegalStateException if GarveVioOpenSDK.getInstance().login() is not invoked before this method
     */
    public void closePaymentUI() {
        // Passing null makes checkInit throw IllegalStateException instead of returning false when
        // no user id is set.
        if (!checkInit(null)) {
            return;
        }

        if (paymentDialog != null) {
            paymentDialog.dismissPayment(true);
        }
    }

    public void consume(GarveVioCallback callback, String extendInfo, String orderId) {
        if (!checkInit(callback)) {
            return;
        }

        // extendInfo and orderId are passed as given, and both outcomes are forwarded unchanged.
        ApiClient.getInstance().consumePurchase(extendInfo, orderId, new GarveVioCallback() {
            @Override
            public void onError(String result) {
                callback.onError(result);
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
    }

    public void getOrderInfoById(@NonNull GarveVioCallback callback, @NonNull String orderId) {
        if (!checkInit(callback)) {
            return;
        }
        // TokenVerifier does the lookup and reports to callback directly.
        TokenVerifier.fetchOrderInfo(callback, orderId);
    }

    /**
     * 登录
     * 需要在初始化QooAppOpenSDK.initialize()调用后才能调用
     *
     * @param loginCallback 登录结果回调
     * @param context       上下文对象，必须为{@link Activity}实例
     */
    public void login(GarveVioCallback loginCallback, @NonNull Activity context) {
        // Same as the three-argument form with isCheckLogin false.
        this.login(loginCallback, context, false);
    }

    /**
     * 登录
     * 需要在初始化QooAppOpenSDK.initialize()调用后才能调用
     *
     * @param loginCallback 登录结果回调
     * @param context       上下文对象，必须为{@link Activity}实例
     * @param isCheckLogin  是否需要检查登录状态
     */
    public void login(GarveVioCallback loginCallback, @NonNull Activity context, boolean isCheckLogin) {
        // Goes through getInstance, so it throws if initialize did not succeed, and it skips
        // checkInit.
        getInstance().loginManager.login(loginCallback, context, isCheckLogin);
    }

    public void openGameDetail(@NonNull Activity context) {
        // A garveVioId above 10 is used as the id. Otherwise the package name is used, for example 0
        // after logout.
        String appCode = SdkContext.garveVioId > 10 ? SdkContext.garveVioId + "" : context.getPackageName();

        String url = "qoohelper://app?id=" + appCode;
        // Asks for an activity handling the prefixed VIEW action with the app URL; when none can
        // start, the exception branch opens the same app code under the web base URL with a plain
        // ACTION_VIEW.
        Intent intent = new Intent();
        intent.setAction(SdkConfig.actionPrefix + ".action.VIEW");
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            String webUrl = SdkContext.getWebUrlBase() + appCode;
            SdkLogger.debug("no GarveVio Installed, webUrl = " + webUrl);

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    /**
     * 构建消费商品的UI界面 {@link PaymentDialog} 并显示
     * 需要在QooAppOpenSDK.getInstance().login()调用后才能调用
     *
     * @param paymentCallback 回调必须为{@link PaymentCallback}实例
     * @throws IllegalStateException if GarveVioOpenSDK.getInstance().login() is not invoked before this method
     */
    public void purchase(@NonNull PaymentCallback paymentCallback,
                         @NonNull Activity activity, @NonNull String skuCode) {
        // Empty orderInfo and extraInfo, and no extra params.
        this.purchase(paymentCallback, activity, skuCode, "", "");
    }

    /**
     * 构建消费商品的UI界面 {@link PaymentDialog} 并显示
     * 需要在QooAppOpenSDK.getInstance().login()调用后才能调用
     *
     * @param callback  回调必须为{@link PaymentCallback}实例
     * @param activity  必须为{@link Activity}实例
     * @param skuCode   商品id
     * @param orderInfo 订单信息,由开发商自行提供
     * @param extraInfo 扩展信息,由开发商自行提供
     * @throws IllegalStateException if GarveVioOpenSDK.getInstance().login() is not invoked before this method
     */
    public void purchase(@NonNull PaymentCallback callback,
                         @NonNull Activity activity, @NonNull String skuCode,
                         @NonNull String orderInfo, @NonNull String extraInfo) {
        // No extra parameter map.
        this.purchase(callback, activity, skuCode, orderInfo, extraInfo, null);
    }

    /**
     * 构建消费商品的UI界面 {@link PaymentDialog} 并显示
     * 需要在QooAppOpenSDK.getInstance().login()调用后才能调用
     *
     * @param payCallback   回调必须为{@link PaymentCallback}实例
     * @param activity      必须为{@link Activity}实例
     * @param skuCode       商品id
     * @param orderInfo     订单信息,由开发商自行提供
     * @param extraInfo     扩展信息,由开发商自行提供
     * @param extraParamMap 扩展字段参数
     * @throws IllegalStateException if GarveVioOpenSDK.getInstance().login() is not invoked before this method
     */
    public void purchase(@NonNull PaymentCallback payCallback,
                         @NonNull Activity activity,
                         @NonNull String skuCode,
                         @NonNull String orderInfo,
                         @NonNull String extraInfo,
                         Map<String, Object> extraParamMap) {
        // Throws IllegalStateException, through the null callback, when no user id is set.
        if (!checkInit(null)) {
            return;
        }

        // Kept in shared SdkContext fields, so each purchase overwrites the values of the one
        // before.
        SdkContext.cpOrderId = orderInfo;
        SdkContext.developerPayload = extraInfo;

        if (paymentDialog != null) {
            paymentDialog.setProductId(skuCode);
            paymentDialog.setCallback(payCallback);
            paymentDialog.setExtraParams(extraParamMap);

            // The reused dialog is removed before show so it is not added twice; if the activity
            // state was already saved, commit throws IllegalStateException and the removal is
            // retried with commitAllowingStateLoss.
            FragmentManager fragmentManager = activity.getFragmentManager();
            try {
                fragmentManager.beginTransaction().remove(paymentDialog).commit();
            } catch (IllegalStateException e) {
                fragmentManager.beginTransaction().remove(paymentDialog).commitAllowingStateLoss();
            }

            paymentDialog.show(fragmentManager, "PaymentDialog");
        }
    }

    /**
     * 构建消费商品的UI界面 {@link PaymentDialog} 并显示
     * 需要在QooAppOpenSDK.getInstance().login()调用后才能调用
     *
     * @param payCallback   回调必须为{@link PaymentCallback}实例
     * @param activity      必须为{@link Activity}实例
     * @param skuCode       商品id
     * @param extraParamMap 扩展字段参数
     * @throws IllegalStateException if GarveVioOpenSDK.getInstance().login() is not invoked before this method
     */
    public void purchase(@NonNull PaymentCallback payCallback,
                         @NonNull Activity activity,
                         @NonNull String skuCode,
                         Map<String, Object> extraParamMap) {
        // Calls the full form with empty orderInfo and extraInfo.
        this.purchase(payCallback, activity, skuCode, "", "", extraParamMap);
    }

    /**
     * 查询app支持的所有商品列表
     *
     * @param callback 查询结果回调
     **/
    public void queryProducts(@NonNull GarveVioCallback callback) {
        if (!checkInit(callback)) {
            return;
        }

        // Without a verified user the token is verified first and, on success, this method runs
        // again with the same callback; a verification error goes straight to callback.
        if (SdkContext.getUser() ==  null || !SdkContext.getUser().isVerified()) {
            TokenVerifier.verifyToken(new GarveVioCallback() {
                @Override
                public void onError(String result) {
                    callback.onError(result);
                }

                @Override
                public void onSuccess(String result) {
                    queryProducts(callback);
                }
            });

            return;
        }

        // Fetches the whole list, unlike the paged overloads below.
        ApiClient.getInstance().fetchProducts(new GarveVioCallback() {
            @Override
            public void onError(String result) {
                callback.onError(result);
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 查询app支持的所有商品列表，每页20条
     *
     * @param callback 查询结果回调
     * @param page     页数
     **/
    public void queryProducts(@NonNull GarveVioCallback callback, final int page) {
        // Uses a default page size of 20.
        this.queryProducts(callback, page, 20);
    }

    /**
     * 查询app支持的所有商品列表
     *
     * @param callback 查询结果回调
     * @param page     页数
     * @param pageSize 分页条数
     **/
    public void queryProducts(@NonNull GarveVioCallback callback, final int page, final int pageSize) {
        if (!checkInit(callback)) {
            return;
        }

        // Same verify-then-retry path as the unpaged query, carrying page and pageSize into the
        // retry.
        if (SdkContext.getUser() ==  null || !SdkContext.getUser().isVerified()) {
            TokenVerifier.verifyToken(new GarveVioCallback() {
                @Override
                public void onError(String result) {
                    callback.onError(result);
                }

                @Override
                public void onSuccess(String result) {
                    queryProducts(callback, page, pageSize);
                }
            });

            return;
        }

        ApiClient.getInstance().fetchProductList(page, pageSize, new GarveVioCallback() {
            @Override
            public void onError(String result) {
                callback.onError(result);
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 查询单个商品信息
     *
     * @param callback    查询结果回调
     * @param productCode 商品id
     **/
    public void queryProductsInfo(@NonNull GarveVioCallback callback, @NonNull final String productCode) {
        if (!checkInit(callback)) {
            return;
        }

        // Verifies first when needed, then retries with the same productCode.
        if (SdkContext.getUser() ==  null || !SdkContext.getUser().isVerified()) {
            TokenVerifier.verifyToken(new GarveVioCallback() {
                @Override
                public void onError(String result) {
                    callback.onError(result);
                }

                @Override
                public void onSuccess(String result) {
                    queryProductsInfo(callback, productCode);
                }
            });

            return;
        }

        ApiClient.getInstance().fetchProduct(productCode, new GarveVioCallback() {
            @Override
            public void onError(String result) {
                callback.onError(result);
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 查询已购商品信息
     *
     * @param callback 查询结果回调
     **/
    public void queryPurchases(@NonNull GarveVioCallback callback) {
        // Empty key and value.
        this.queryPurchases(callback, "", "");
    }

    /**
     * 查询已购商品信息
     *
     * @param callback      查询结果回调
     * @param extendInfoKey 查询的key
     **/
    public void queryPurchases(@NonNull GarveVioCallback callback, @NonNull String extendInfoKey) {
        // Empty value with the given key.
        this.queryPurchases(callback, extendInfoKey, "");
    }

    /**
     * 查询已购商品信息
     *
     * @param callback      查询结果回调
     * @param extendInfoKey 查询的key
     * @param extendInfoVal 查询的value
     **/
    public void queryPurchases(@NonNull GarveVioCallback callback, @NonNull String extendInfoKey, @NonNull String extendInfoVal) {
        if (!checkInit(callback)) {
            return;
        }

        // Verify-then-retry as in queryProducts, keeping the key and value.
        if (SdkContext.getUser() ==  null || !SdkContext.getUser().isVerified()) {
            TokenVerifier.verifyToken(new GarveVioCallback() {
                @Override
                public void onError(String result) {
                    callback.onError(result);
                }

                @Override
                public void onSuccess(String result) {
                    queryPurchases(callback, extendInfoKey, extendInfoVal);
                }
            });

            return;
        }

        ApiClient.getInstance().fetchPurchases(extendInfoKey, extendInfoVal, new GarveVioCallback() {
            @Override
            public void onError(String result) {
                callback.onError(result);
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 功能：恢复已经购买的商品列表
     *
     * @param callback 查询结果回调
     **/
    public void restorePurchases(@NonNull GarveVioCallback callback) {
        // Identical to queryPurchases(callback).
        this.queryPurchases(callback, "", "");
    }

    /**
     * 功能：恢复已经购买的商品列表
     *
     * @param callback   查询结果回调
     * @param extendInfo 扩展信息
     **/
    public void restorePurchases(@NonNull GarveVioCallback callback, @NonNull String extendInfo) {
        // extendInfo is passed as the value, with an empty key.
        this.queryPurchases(callback, "", extendInfo);
    }

    /**
     * Requires a user with a non-null user id. With no callback the failure throws
     * IllegalStateException; with a callback it reports a ResponseThrowable with code 401 and
     * returns false so the caller stops.
     */
    private static boolean checkInit(GarveVioCallback errorCallback) {
        if (SdkContext.getUser() == null || SdkContext.getUser().getUserId() == null) {
            SdkLogger.debug("checkInit UserId == null");

            String error = "must be invoked after GarveVioOpenSDK.getInstance().login()";
            if (errorCallback == null) {
                throw new IllegalStateException(error);
            } else {
                errorCallback.onError(new ResponseThrowable(401, error).toString());
            }
            return false;
        }

        return true;
    }
}
