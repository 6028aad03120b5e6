/*
 * Runs in-app purchases through the Myket billing helper as part of the SDK's payment pipeline.
 * paymentInit connects the helper, then sweeps for purchases that were never consumed. startPay
 * may run the same sweep first, then realStartPay fetches server payment parameters and launches
 * the purchase flow. Each finished purchase goes through server receipt validation in validatePay
 * and then consume, and each outcome reaches an OnPayResultInternalListener as a numeric code. A
 * per-user preference flag marks a purchase that was started but not settled, and it decides
 * whether the next startPay sweeps first.
 */
package com.solraren.sdk.purchase.my_ket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.IPublic;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.bean.ValidatePayResult;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.commond.task.CmdValidateMyketPayReceipt;
import com.solraren.sdk.purchase.SolrarenSDKPaymentInfo;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;
import com.solraren.sdk.purchase.my_ket.util.IabHelper;
import com.solraren.sdk.purchase.my_ket.util.IabResult;
import com.solraren.sdk.purchase.my_ket.util.Inventory;
import com.solraren.sdk.purchase.my_ket.util.Purchase;

import org.json.JSONObject;

import java.util.List;

/**
 * Single shared instance; its helper, connection flags and last payment id are shared by every
 * caller.
 */
public class MyketPayManager extends BasePayManager {

    private static final String TAG = "MyketPayManager";
    /**
     * Eagerly created singleton, handed out by getInstance.
     */
    private static final MyketPayManager sInstance = new MyketPayManager();
    /**
     * Set only by the helper's setup callback; startPay refuses to pay while it is false. Volatile
     * because it is read from runnables on other threads.
     */
    private volatile boolean isConnect;
    /**
     * Set before the asynchronous setup starts, so a second paymentInit during setup does not
     * start another setup.
     */
    private volatile boolean isInit;
    private IabHelper mHelper;
    /**
     * Id of the last payment started by realStartPay, or empty before any; validatePay and consume
     * report this value even for orders recovered by the sweep.
     */
    private String mPaymentId = "";
    private SolrarenSDKPaymentInfo mSDKPaymentInfo;

    public static MyketPayManager getInstance() {
        return sInstance;
    }

    /**
     * A repeat call does not reconnect; it only re-runs the unfinished-order sweep, and only if
     * the first setup connected.
     */
    @Override
    public void paymentInit(final Context context, final OnPayResultInternalListener resultListener) {

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (isInit) {
                    if (isConnect) {
                        checkUnCompleteOrder(resultListener);
                    }
                    return;
                }
                isInit = true;

                // Public key read from SDK config and given to IabHelper for its own use.
                String key = SDKConfigManager.getInstance().getStringConfig("myket_public_key", AppUtils.getApp());

                // The helper is created once and reused across calls.
                if (mHelper == null) {
                    mHelper = new IabHelper(AppUtils.getApp(), key);
                    mHelper.enableDebugLogging(AppUtils.isDebugApp(AppUtils.getApp()));
                }
                LogUtil.d(TAG, "myket服务开始初始化");
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        // On failure nothing is reported to resultListener, so callers learn of it
                        // only through startPay's not-connected error.
                        if (!result.isSuccess()) {
                            LogUtil.e(TAG, "myket服务连接失败");
                            isConnect = false;
                            return;
                        }

                        if (mHelper == null) {
                            return;
                        }

                        LogUtil.d(TAG, "myket服务连接成功");
                        isConnect = true;
                        // Once connected, any purchases still held by Myket are validated and
                        // consumed before new payments proceed.
                        checkUnCompleteOrder(resultListener);
                    }
                });
            }
        });
    }

    /**
     * Builds the preference key for the pending-purchase flag by prefixing the current user's uid,
     * so each account has its own flag. Uid "u1" gives "u1myketvalidate_pay_state"; with no access
     * token the suffix alone is used.
     */
    private String getValidatePayKey() {

        String userId = "";
        SolrarenSDKAccessToken accessToken = SolrarenSDKAccessToken.currentAccessToken();
        if (null != accessToken) {
            userId = accessToken.getUid();
        }
        return userId + "myketvalidate_pay_state";
    }

    /**
     * Validates each purchase Myket still holds; with none, it clears the pending flag and reports
     * success code 106 with an empty payment id. Query failures become an onFail with code 1
     * carrying the helper's response code and message.
     */
    private void checkUnCompleteOrder(final OnPayResultInternalListener resultListener) {

        queryUnConsumeOrder(new OnQueryUnFinishOrderListener() {

            @Override
            public void onFinish(List<Purchase> purchases) {

                // Each purchase is validated separately, so the listener may get one result per
                // purchase.
                if (null != purchases && purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        validatePay(purchase, resultListener);
                    }
                } else {
                    PreferencesUtil.putBoolean(AppUtils.getApp(), getValidatePayKey(), false);
                    if (resultListener != null) {
                        resultListener.onSuccess(106, "");
                    }
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (resultListener != null) {
                    SolrarenSDKError sdkError = new SolrarenSDKError.Builder(code).setErrorDomain("SDKErrorDomainSDKClient").setDomainCode(code).setDomainMessage(message).setClientMessage(message).build();
                    resultListener.onFail(1, sdkError, "");
                }
            }
        });
    }

    /**
     * Asks the helper on the main thread for its inventory and hands all purchases in it to the
     * listener. If the helper is missing, neither callback is ever called.
     */
    private void queryUnConsumeOrder(final OnQueryUnFinishOrderListener listener) {

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (mHelper == null) {
                    return;
                }

                mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        if (result.isFailure()) {

                            if (listener != null) {
                                listener.onFailed(result.getResponse(), result.getMessage());
                            }
                        } else {
                            // Only reached on success, where the inventory is expected to be
                            // present.
                            List<Purchase> purchaseList = inv.getAllPurchases();
                            if (listener != null) {
                                listener.onFinish(purchaseList);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Fails fast with code 1 when the helper was never created or is not connected. Otherwise it
     * either pays at once or first sweeps for unfinished orders.
     */
    @Override
    public void startPay(final Context context, final SolrarenPayInfo payInfo, final boolean mGameInDebugChannel, final OnPayResultInternalListener resultListener) {

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (null == mHelper) {
                    if (null != resultListener) {
                        SolrarenSDKError sdkError = SolrarenSDKError.newBuilder(-1).setClientMessage("Myket pay not init").setErrorDomain("SDKErrorDomainSDKClient").build();
                        resultListener.onFail(1, sdkError, mPaymentId);
                    }
                    return;
                }

                if (!isConnect) {
                    if (null != resultListener) {
                        SolrarenSDKError sdkError = SolrarenSDKError.newBuilder(-1).setClientMessage("Myket service no connected").setErrorDomain("SDKErrorDomainSDKClient").build();
                        resultListener.onFail(1, sdkError, mPaymentId);
                    }
                    return;
                }

                // True means an earlier purchase was started but not cleared by consume, an empty
                // sweep or a 5013 validation result, so old orders are settled first.
                boolean isValidateOldOrder = PreferencesUtil.getBoolean(AppUtils.getApp(), getValidatePayKey(), false);
                if (isValidateOldOrder) {
                    LogUtil.d(TAG, "检测是否有未完成订单");
                    // The wrapper forwards sweep failures unchanged and starts the real purchase
                    // on any success the sweep reports.
                    checkUnCompleteOrder(new OnPayResultInternalListener() {
                        @Override
                        public void onFail(int code, SolrarenSDKError error, String paymentId) {
                            if (resultListener != null) {
                                resultListener.onFail(code, error, paymentId);
                            }
                        }

                        @Override
                        public void onSuccess(int code, String paymentId) {

                            LogUtil.d(TAG, "实际发起支付1");
                            realStartPay(context, payInfo, mGameInDebugChannel, resultListener);
                        }
                    });
                } else {
                    LogUtil.d(TAG, "实际发起支付2");
                    realStartPay(context, payInfo, mGameInDebugChannel, resultListener);
                }
            }
        });
    }

    /**
     * Precondition: context must be an Activity, since it is cast for both the parameter request
     * and the purchase flow.
     */
    private void realStartPay(final Context context, final SolrarenPayInfo info, final boolean mGameInDebugChannel, final OnPayResultInternalListener listener) {
        //点击支付时设置为true，支付完成校验后改为false
        PreferencesUtil.putBoolean(AppUtils.getApp(), getValidatePayKey(), true);

        CmdPurchaseGetPaymentParams cmd = new CmdPurchaseGetPaymentParams();
        // The trailing arguments (order id, payload, price, currency, region) come from payInfo
        // and are sent with the request.
        cmd.getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(final SolrarenSDKPaymentParams params) {
                // Stored in the shared field so later validation and consume results carry this
                // payment's id.
                mPaymentId = params.getPaymentId();
                LogUtil.d(TAG, "当前paymentId为:" + mPaymentId);
                final JSONObject paramObject = params.getParams();
                // The helper's purchase flow is launched from the main thread whatever thread
                // delivered the parameters.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mHelper != null) {
                            // The server parameters must carry "sku" and "developer_payload";
                            // optString yields an empty string when either is missing. 10099 is
                            // the request code for the flow, which finishes through
                            // onActivityResult.
                            mHelper.launchPurchaseFlow((Activity) context, paramObject.optString("sku"), 10099, new IabHelper.OnIabPurchaseFinishedListener() {
                                @Override
                                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                    // A failed or cancelled flow leaves the pending flag set, so
                                    // the next startPay sweeps first.
                                    if (result.isFailure()) {
                                        LogUtil.e(TAG, "支付失败:" + result.getMessage());
                                        if (null != listener) {
                                            SolrarenSDKError sdkError = SolrarenSDKError.newBuilder(-1).setClientMessage("pay failed:" + result.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build();
                                            listener.onFail(1, sdkError, params.getPaymentId());
                                        }
                                    } else {
                                        LogUtil.d(TAG, "myket支付成功");
                                        validatePay(info, listener);
                                    }
                                }
                            }, paramObject.optString("developer_payload"));
                        }
                    }
                });
            }

            @Override
            public void onFail(SolrarenSDKError e) {
                if (listener != null) {
                    // The new payment id was never received, so none is passed.
                    listener.onFail(101, e, "");
                }
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }

    /**
     * The receipt check is a blocking call, so it runs on a background thread. On success it
     * reports 110 and then 104, then hands off to consume on the main thread.
     */
    private void validatePay(final Purchase purchase, final OnPayResultInternalListener listener) {

        ThreadUtil.runInBackground(new Runnable() {

            @Override
            public void run() {

                CmdValidateMyketPayReceipt cmd = new CmdValidateMyketPayReceipt();
                // The server checks the purchase's token and sku.
                ValidatePayResult result = cmd.validateMyketPay(purchase.getToken(), purchase.getSku());
                if (result.isSuccess()) {
                    LogUtil.d(TAG, "myket验单成功");
                    if (listener != null) {
                        listener.onSuccess(110, mPaymentId);
                        listener.onSuccess(104, mPaymentId);
                    }
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            consume(purchase, listener);
                        }
                    });
                } else {
                    LogUtil.d(TAG, "myket验单失败: errorCode = " + result.getErrorCode() + " errorMsg = " + result.getErrorMsg());
                    // Error 5013 clears the pending flag and reports code 1, so this purchase
                    // stops blocking later payments. Any other error reports 103 and keeps the
                    // flag, and the purchase is retried by the next sweep.
                    if (result.getErrorCode() == 5013) {
                        PreferencesUtil.putBoolean(AppUtils.getApp(), getValidatePayKey(), false);
                        if (listener != null) {
                            listener.onFail(1, SolrarenSDKError.
                                    newBuilder(-1).
                                    setErrorDomain("SolrarenErrorDomainServer").
                                    setDomainCode(result.getErrorCode()).
                                    setDomainMessage("validate myket pay failed").
                                    build(), mPaymentId);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFail(103, SolrarenSDKError.
                                    newBuilder(-1).
                                    setErrorDomain("SolrarenErrorDomainServer").
                                    setDomainCode(result.getErrorCode()).
                                    setDomainMessage("validate myket pay failed").
                                    build(), mPaymentId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Consumes the purchase on the main thread. Only success clears the pending flag and reports
     * 106. Failure reports code 2 with an empty payment id and leaves the flag set.
     */
    private void consume(final Purchase purchase, final OnPayResultInternalListener listener) {

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // Without a helper the purchase stays unconsumed and the listener hears nothing
                // further.
                if (mHelper == null) {
                    return;
                }

                mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        if (result.isFailure()) {
                            LogUtil.e(TAG, "Myket支付消耗失败");
                            if (listener != null) {
                                listener.onFail(2, SolrarenSDKError.
                                        newBuilder(-1).
                                        setClientMessage("myket pay consume failed:" + result.getMessage()).
                                        setErrorDomain("SDKErrorDomainSDKClient").
                                        build(), "");
                            }
                        } else {
                            LogUtil.d(TAG, "Myket支付消耗成功");
                            // Cleared only after consumption succeeds, so a validated but
                            // unconsumed purchase is picked up again by the next sweep.
                            PreferencesUtil.putBoolean(AppUtils.getApp(), getValidatePayKey(), false);
                            if (listener != null) {
                                listener.onSuccess(106, mPaymentId);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * CmdActivityResult hands the host Activity's results here; launched purchase flows report
     * back only through it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving before paymentInit created the helper are dropped.
        if (mHelper == null) {
            return;
        }
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callback for queryUnConsumeOrder: onFinish gets all purchases in the inventory, and onFailed
     * gets the helper's response code and message.
     */
    public interface OnQueryUnFinishOrderListener extends IPublic {
        void onFinish(List<Purchase> purchases);

        void onFailed(int errorCode, String msg);
    }

    /**
     * Stores the info in mSDKPaymentInfo; no method here reads that field.
     */
    @Override
    public void setSDKPaymentInfo(SolrarenSDKPaymentInfo paymentInfo) {
        mSDKPaymentInfo = paymentInfo;
    }
}
