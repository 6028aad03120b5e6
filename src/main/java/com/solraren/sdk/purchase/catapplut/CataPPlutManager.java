/*
 * Connects to an in-app billing client, launches purchases and confirms each one with the game's
 * server before consuming it. paymentInit builds the client once, connects on the main thread and
 * retries up to the limit after a disconnect. Once setup succeeds, any outstanding purchases are
 * queried on a private HandlerThread. startPay asks the server for payment parameters, then
 * launches the billing flow. The result comes back through mPurchaseUpdateListener, which verifies
 * the purchase, consumes it and reports stage codes tagged with mPaymentId. mBillingClient,
 * mPayHandler, mPaymentId and mPayResultListener are shared across threads.
 */
package com.solraren.sdk.purchase.catapplut;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appcoins.sdk.billing.AppcoinsBillingClient;
import com.appcoins.sdk.billing.BillingFlowParams;
import com.appcoins.sdk.billing.Purchase;
import com.appcoins.sdk.billing.PurchasesResult;
import com.appcoins.sdk.billing.PurchasesUpdatedListener;
import com.appcoins.sdk.billing.ResponseCode;
import com.appcoins.sdk.billing.helpers.CatapultBillingAppCoinsFactory;
import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener;
import com.appcoins.sdk.billing.listeners.ConsumeResponseListener;
import com.appcoins.sdk.billing.types.SkuType;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.listener.OnCommonListener;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.VerifyCatappultRequest;
import com.solraren.sdk.purchase.SolrarenSDKPaymentInfo;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class CataPPlutManager extends BasePayManager{
    private static final String TAG = "CataPPlutManager";
    /**
     * Counting the first attempt made in paymentInit: count 1 gives a retry and becomes 2, count 2
     * gives a retry and becomes 3, and count 3 stops, so at most three connection attempts are
     * made per init.
     */
    private static final int     MAX_CATAPPLUT_CONNECTION_TRY_COUNT = 3;   //尝试连接Catapplut服务的最大次数
    /**
     * Eager singleton; creating it runs the private constructor, which starts the pay thread
     * before any caller can use the instance.
     */
    private static final CataPPlutManager sInstance = new CataPPlutManager();
    public static CataPPlutManager getInstance() {
        return sInstance;
    }
    /**
     * Built only once by paymentInit; it stays null when the license key config is empty, and then
     * startPay reports an init failure.
     */
    private AppcoinsBillingClient mBillingClient;
    private int mTryConnectionCount = 0;   //当前尝试连接Catapplut服务的次数
    private SolrarenSDKPaymentInfo mSDKPaymentInfo;
    private OnPayResultInternalListener                 mPayResultListener;
    private String                                      mPaymentId = "";   //每次调用支付接口重新赋值
    private Handler mMainHandler = new Handler(Looper.getMainLooper());   //主线程
    private Handler mPayHandler;  //支付线程
    /**
     * mPayHandler stays null until this thread's looper is ready, so other code checks it or
     * defers work through waitQueryPurchase.
     */
    private HandlerThread mHandlerThread = new HandlerThread("catapplut_pay") {
        @Override
        protected void onLooperPrepared() {
            mPayHandler = new Handler(getLooper());
            // The billing setup can finish before this looper exists; in that case the query
            // flagged by onBillingSetupFinished is run here.
            if(waitQueryPurchase) {   //列表回调早与支付线程开启结果
                queryPurchases();
            }
        }
    };
    private WeakReference<Activity> mActivityRef;
    /**
     * Volatile because it is set from the billing state callback and read on the pay thread in
     * onLooperPrepared.
     */
    private volatile boolean waitQueryPurchase;   //等待查询订单列表
    /**
     * Receives the outcome of a billing flow launched by startPay and reports it against the
     * mPaymentId in effect at that time.
     */
    private PurchasesUpdatedListener mPurchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, final List<Purchase> purchases) {
            if(responseCode == ResponseCode.OK.getValue()) {
                // Verification and consume run on the pay thread, so the network check does not
                // block the thread that delivered this callback.
                mPayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mPayResultListener != null) {
                            // Stage codes go out in order: 110 on store success, 104 after server
                            // verification, 106 after a successful consume.
                            mPayResultListener.onSuccess(110, mPaymentId);
                        }
                        // Only the first purchase in the list is verified and consumed on this
                        // path.
                        final Purchase firstPurchase = purchases.get(0);
                        verifyPurchase(firstPurchase, new OnCommonListener() {
                            @Override
                            public void onSuccess(String data) {
                                if(mPayResultListener != null) {
                                    mPayResultListener.onSuccess(104, mPaymentId);
                                }
                                // Consuming only after the server has accepted the receipt keeps
                                // an unverified purchase unconsumed; a non-OK consume result is
                                // not reported to the listener.
                                mBillingClient.consumeAsync(firstPurchase.getToken(), new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(int responseCode, String data) {
                                        if(responseCode == ResponseCode.OK.getValue()) {
                                            LogUtil.d(TAG, "cata购买发起消耗成功:" + data);
                                            if(mPayResultListener != null) {
                                                mPayResultListener.onSuccess(106, mPaymentId);
                                            }
                                        }
                                    }
                                });
                            }
                            @Override
                            public void onFailed(SolrarenCoreError e) {
                                LogUtil.d(TAG, "cata购买验证票据失败:" + e);
                                if(mPayResultListener != null) {
                                    // Copies domain, code and message from the core error into an
                                    // SDK error, and its builder code is the domain code.
                                    mPayResultListener.onFail(103,
                                            SolrarenSDKError.newBuilder(e.getDomainCode())
                                                    .setErrorDomain(e.getErrorDomain())
                                                    .setDomainCode(e.getDomainCode())
                                                    .setDomainMessage(e.getDomainMessage())
                                                    .build(),
                                            mPaymentId);
                                }
                            }
                        });
                    }
                });
            } else if (mPayResultListener != null) {
                // A cancel (105) or a store error (1) ends the payment as well.
                boolean canceled = responseCode == ResponseCode.USER_CANCELED.getValue();
                // Example: a USER_CANCELED response gives onFail(105) with builder code 100001;
                // any other non-OK code, say 6, gives onFail(1) with code -1 and domain code 6.
                mPayResultListener.onFail(canceled ? 105 : 1, SolrarenSDKError.newBuilder(canceled ? 100001 : -1)
                        .setClientMessage(canceled ? "Operate Canceled" : "cata pay failed").setDomainCode(responseCode)
                        .setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
            }
        }
    };
    /**
     * Drives the connection lifecycle: each disconnect triggers a retry until the try limit is
     * reached, and a successful setup triggers the purchase query.
     */
    private AppCoinsBillingStateListener mStateListener = new AppCoinsBillingStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            // mTryConnectionCount is shared with paymentInit, which resets it and counts the first
            // attempt.
            if(mTryConnectionCount < MAX_CATAPPLUT_CONNECTION_TRY_COUNT) {
                LogUtil.e(TAG, "连接cata支付服务失败，正在重试");
                mTryConnectionCount++;
                startConnection();
            }
            else{
                LogUtil.e(TAG, "连接cata支付服务失败，已经超过最大次数");
            }
        }

        @Override
        public void onBillingSetupFinished(int responseCode) {
            if(responseCode == ResponseCode.OK.getValue()) {
                LogUtil.d(TAG, "连接cata支付服务成功");
                if(mPayHandler != null) {
                    queryPurchases();
                }
                else{
                    // The pay thread is not ready yet, so the query is left to onLooperPrepared.
                    waitQueryPurchase = true;
                }
            }
            else{
                LogUtil.d(TAG, "连接cata支付服务失败:" + responseCode);
            }
        }
    };

    /**
     * 查询Catapplut已支付还未消耗的订单
     */
    private void queryPurchases() {
        LogUtil.d(TAG, "查询cata购买记录");
        // Runs on the pay thread because queryPurchases on the client is a blocking call that
        // returns its result directly.
        mPayHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // Only in-app items are queried, matching the SKU type startPay uses when it
                    // launches a purchase.
                    PurchasesResult purchasesResult = mBillingClient.queryPurchases(SkuType.inapp.toString());
                    if(purchasesResult.getResponseCode() == ResponseCode.OK.getValue()) {
                        List<Purchase> purchaseList = purchasesResult.getPurchases();
                        if(purchaseList != null && purchaseList.size() > 0) {
                            // Each purchase is verified and consumed independently. Failures here
                            // are only logged and never reach mPayResultListener, since no payment
                            // is in progress.
                            for(final Purchase itemPurchase : purchaseList) {
                                verifyPurchase(itemPurchase, new OnCommonListener() {
                                    @Override
                                    public void onSuccess(String data) {
                                        // No payment is active on this path, so no stage codes are
                                        // sent and only the consume outcome is logged.
                                        mBillingClient.consumeAsync(itemPurchase.getToken(), new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(int responseCode, String data) {
                                                if(responseCode == ResponseCode.OK.getValue()) {
                                                    LogUtil.d(TAG, "初始化发起消耗成功:" + data);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(SolrarenCoreError e) {
                                        LogUtil.d(TAG, "verifyPurchase failed:" + e);
                                    }
                                });
                            }
                        }
                        else{
                            LogUtil.d(TAG, "没有找到cata购买记录");
                        }
                    }
                    else{
                        LogUtil.e(TAG, "查询cata购买记录失败:" + purchasesResult.getResponseCode());
                    }
                }
                catch (Throwable e) {
                    LogUtil.e(TAG, "查询cata购买记录失败:" + e);
                }
            }
        });
    }

    /**
     * 连接Catapplut服务
     */
    private void startConnection() {
        // Connecting is always posted to the main thread, whichever thread calls this, including
        // the disconnect callback during retries.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mBillingClient.startConnection(mStateListener);
            }
        });
    }

    /**
     * 验证Catapplut支付订单
     */
    private void verifyPurchase(final Purchase purchase, final OnCommonListener verifyListener) {
        //1.整理支付订单数据
        JSONObject tmpPayObj = new JSONObject();
        try {
            // JSON exceptions are swallowed, so any fields put before a failure are still sent.
            tmpPayObj.put("itemType", purchase.getItemType());
            tmpPayObj.put("orderId", purchase.getOrderId());
            tmpPayObj.put("packageName", purchase.getPackageName());
            tmpPayObj.put("sku", purchase.getSku());
            tmpPayObj.put("purchaseTime", purchase.getPurchaseTime());
            tmpPayObj.put("purchaseState", purchase.getPurchaseState());
            tmpPayObj.put("developerPayload", purchase.getDeveloperPayload());
            tmpPayObj.put("token", purchase.getToken());
            tmpPayObj.put("originalJson", purchase.getOriginalJson());
            // The raw signature bytes are Base64-encoded and sent only when present and non-empty.
            if(purchase.getSignature() != null && purchase.getSignature().length != 0) {
                tmpPayObj.put("signature", Base64.encodeToString(purchase.getSignature(), Base64.DEFAULT));
            }
            tmpPayObj.put("isAutoRenewing", purchase.isAutoRenewing());
        }
        catch (Exception e) {

        }
        //2.校验支付订单
        String payInfo = tmpPayObj.toString();
        // The timestamp is in seconds, for example 1700000000123 ms becomes 1700000000.
        long curTimeStamp = System.currentTimeMillis()/1000;
        JSONObject verifyReqBJson = new JSONObject();
        try {
            // The receipt is the purchase JSON as a string, nested inside the request body, not as
            // an object.
            verifyReqBJson.put("receipt", payInfo);
            verifyReqBJson.put("timestamp", curTimeStamp);
        }
        catch (Exception e) {

        }
        String catapplutBody = verifyReqBJson.toString();
        //3.网络请求
        Call<SDKServerResponse> verifyCall = SdkUrlManager.getPurchaseRetrofit().create(VerifyCatappultRequest.class).verifyPay(HeaderManager.getInstance().getHeaderSign(catapplutBody), catapplutBody);
        // The header signature is computed over the exact body string that is sent, so the two
        // must not diverge. A zero retry delay is returned, and 3 is passed as the last argument.
        SDKRetrofitHelper.getInstance().syncEnqueue(verifyCall, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable e) {
                // Every failure path, including HTTP errors and bad server state routed from
                // onResponse, becomes a server-domain error with code -1 and the throwable's text
                // as the message.
                if(verifyListener != null){
                    SolrarenCoreError error = SolrarenCoreError.newBuilder("SolrarenErrorDomainServer")
                            .setDomainCode(-1)
                            .setDomainMessage(e + "")
                            .build();
                    verifyListener.onFailed(error);
                }
            }

            @Override
            public long onRetryDelay(int retriesCount) {
                return 0;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable e, int retriesCount) {

            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response){
                // Success needs all three: HTTP success, a non-null body, and a state that
                // isSucceedState accepts. Anything else is routed through onFailure.
                if (response.isSuccessful()) {
                    if(response.body() == null){
                        onFailure(call, new Exception("request failed:" + response));
                    }else if (!SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        onFailure(call, new Exception("request failed:" + response));
                    } else {
                        if(verifyListener != null) {
                            verifyListener.onSuccess(response.body().getData());
                        }
                    }
                }
                else{
                    onFailure(call, new Exception("request failed:" + response));
                }
            }
        }, 3);
    }

    private CataPPlutManager() {
        // Starting here means mPayHandler appears asynchronously shortly after the singleton is
        // first loaded.
        mHandlerThread.start();
    }

    @Override
    public void paymentInit(Context activityContext, final OnPayResultInternalListener resultListener) {
        // A non-Activity context still connects, but it records no activity and registers no
        // release hook.
        if(activityContext instanceof Activity) {
            Activity tmpActivity = (Activity)activityContext;
            // A finishing or destroyed activity aborts init entirely, so no counters are reset and
            // no connection is made.
            if(tmpActivity.isFinishing() || tmpActivity.isDestroyed()) {
                return;
            }
            // Held weakly so the singleton does not keep the activity alive; startPay launches the
            // billing flow from this reference.
            mActivityRef = new WeakReference<>(tmpActivity);
            ((Application)ApplicationContextHolder.get()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {

                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {

                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {

                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    // Cleanup only runs for the activity recorded by the latest paymentInit; other
                    // activities are ignored.
                    if (mActivityRef != null && activity == mActivityRef.get()) {
                        //释放资源

                        LogUtil.d(TAG, "开始释放资源");
                        if(mMainHandler != null) {
                            // Pending posts, such as queued connections or purchase queries, are
                            // dropped before the thread quits and the connection ends.
                            mMainHandler.removeCallbacksAndMessages(null);
                        }
                        if(mPayHandler != null) {
                            mPayHandler.removeCallbacksAndMessages(null);
                        }
                        if(mHandlerThread != null) {
                            mHandlerThread.quit();
                        }
                        // endConnection is called only when the client reports ready.
                        if(mBillingClient != null && mBillingClient.isReady()) {
                            mBillingClient.endConnection();
                        }
                    }
                }
            });
        }

        // Both values are reset on each init, so a new init gets a fresh set of retry attempts.
        waitQueryPurchase = false;
        mTryConnectionCount = 0;
        String catapplutLicenseKey = SDKConfigManager.getInstance().getStringConfig("catapplut_public_key", activityContext);
        // Without the configured key no client is built and no connection is attempted, and later
        // payments fail with code 100.
        if(TextUtils.isEmpty(catapplutLicenseKey)) {
            return;
        }
        // Later inits reuse the first client, along with the context and key it was built with.
        if(mBillingClient == null) {
            mBillingClient = CatapultBillingAppCoinsFactory.BuildAppcoinsBilling(activityContext, catapplutLicenseKey, mPurchaseUpdateListener);
        }
        // Counts this first attempt against the retry limit used in onBillingServiceDisconnected.
        mTryConnectionCount++;
        startConnection();
    }

    @Override
    public void setSDKPaymentInfo(SolrarenSDKPaymentInfo paymentInfo) {
        this.mSDKPaymentInfo = paymentInfo;
    }

    @Override
    public void startPay(Context activityContext, SolrarenPayInfo requestData,
                               boolean isRestore, OnPayResultInternalListener resultListener) {
        LogUtil.d(TAG, "cata发起支付");
        // Stored in a field because the purchase result arrives later through
        // mPurchaseUpdateListener, not from this call.
        mPayResultListener = resultListener;
        CmdPurchaseGetPaymentParams commonRequest = new CmdPurchaseGetPaymentParams();
        // activityContext is cast to Activity here, so startPay expects an Activity.
        commonRequest.getPaymentParams((Activity) activityContext, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(SolrarenSDKPaymentParams info) {
                // Replaced on every successful params request; the update listener reports with
                // whatever id was last set.
                mPaymentId = info.getPaymentId();
                String catapplutSkuId = info.getStore_item_id();
                if(mBillingClient != null && mBillingClient.isReady()) {
                    // The third argument is null and "BDS" is passed as given.
                    BillingFlowParams flowParams = new BillingFlowParams(catapplutSkuId, SkuType.inapp.toString(), null, info.getDeveloperPayload(),"BDS");
                    try {
                        // The flow uses the activity saved by paymentInit, not the context passed
                        // to startPay.
                        int catapplutCode = mBillingClient.launchBillingFlow(mActivityRef.get(), flowParams);
                        // A non-OK launch code is turned into an exception so that it, and any
                        // thrown error, both end in the same onFail(100).
                        if(catapplutCode != ResponseCode.OK.getValue()) {
                            throw new Exception("launch cata billing flow failed");
                        }
                    }
                    catch (Throwable e) {
                        if(resultListener != null) {
                            SolrarenSDKError error = SolrarenSDKError.newBuilder(-1)
                                    .setDomainCode(-1)
                                    .setDomainMessage(e + "")
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build();
                            resultListener.onFail(100, error, mPaymentId);
                        }
                    }
                }
                else{
                    // The client is null when the key was missing, or not ready when the
                    // connection has not been set up.
                    if(resultListener != null) {
                        SolrarenSDKError err = SolrarenSDKError.newBuilder(-1)
                                .setDomainCode(-1)
                                .setDomainMessage("catapplut sdk init failed")
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build();
                        resultListener.onFail(100, err, mPaymentId);
                    }
                }
            }

            @Override
            public void onFail(SolrarenSDKError e) {
                if(resultListener != null) {
                    // No payment id exists yet when fetching the params fails, so an empty string
                    // is reported with code 101.
                    resultListener.onFail(101, e, "");
                }
            }
        }, requestData.getSdkOrderId(),
                requestData.getPayLoad(),
                requestData.getPrice(),
                requestData.getCurrency(),
                requestData.getRegion());
    }
}
