/*
 * Runs in-app purchases through the Poolakey billing library, with one manager cached for each
 * Context key. paymentInit must run first: it builds the Payment object with an RSA signature
 * check, connects, and on connection sends every purchased but unconsumed product to validatePay.
 * startPay asks the SDK server for payment params, stores their payment id in mPaymentId, and
 * launches the purchase flow. A successful purchase is checked by the server on a background
 * thread and consumed only once that check passes. When the Activity given to paymentInit is
 * destroyed, a lifecycle callback closes the connection.
 */
package com.solraren.sdk.purchase.bazzar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.bean.ValidatePayResult;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.commond.task.CmdValidateBazzarPayReceipt;
import com.solraren.sdk.purchase.SolrarenSDKPaymentInfo;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;

import ir.cafebazaar.poolakey.Connection;
import ir.cafebazaar.poolakey.Payment;
import ir.cafebazaar.poolakey.callback.PurchaseQueryCallback;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.config.SecurityCheck;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.request.PurchaseRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public class BazzarPayManager extends BasePayManager {
    private static final String TAG = "BazzarPayManager";
    /**
     * One manager per Context key, created on first request and guarded by synchronizing on this
     * map.
     */
    private static final Map<Context, BazzarPayManager> managerMap = new HashMap<>();
    private Connection paymentConnection;
    private Payment payment;
    private SolrarenSDKPaymentInfo mSDKPaymentInfo;
    /**
     * Set true only by the connection-succeeded handler and false on failure or disconnect;
     * paymentInit reads it to decide whether a repeat call may query purchases.
     */
    private volatile boolean isConnect;
    /**
     * Set once at the start of the first paymentInit and never cleared in this class, so later
     * calls reuse the existing Payment and Connection.
     */
    private volatile boolean isInit;
    private Activity mActivity;
    /**
     * Payment id from the latest successful startPay. It starts empty, so validations triggered by
     * queryUnConsumeOrder before any purchase report an empty id. A later startPay overwrites it.
     */
    private String mPaymentId = "";

    /**
     * Two threads asking with the same Context get one shared instance because the lookup and
     * insert happen inside one synchronized block.
     */
    public static BazzarPayManager getInstance(Context context) {
        synchronized (managerMap) {
            BazzarPayManager bazzarPayManager = managerMap.get(context);
            if (bazzarPayManager == null) {
                bazzarPayManager = new BazzarPayManager();
                managerMap.put(context, bazzarPayManager);
            }
            return bazzarPayManager;
        }
    }

    /**
     * Needs payment to be set by paymentInit. Each product Poolakey returns is validated on its
     * own, so three unconsumed purchases give three listener results. A null or empty list is only
     * logged.
     */
    private void queryUnConsumeOrder(OnPayResultInternalListener listener) {
        payment.getPurchasedProducts(
                new Function1<PurchaseQueryCallback, kotlin.Unit>() {
                    @Override
                    public kotlin.Unit invoke(PurchaseQueryCallback purchaseQueryCallback) {
                        // These register handlers on the query callback; Poolakey invokes the
                        // matching one later, when the query finishes.
                        purchaseQueryCallback.querySucceed(new Function1<List<PurchaseInfo>, kotlin.Unit>() {
                            @Override
                            public kotlin.Unit invoke(List<PurchaseInfo> purchaseInfo) {
                                if (purchaseInfo == null || purchaseInfo.size() <= 0) {
                                    LogUtil.d(TAG, "未查询到支付订单");
                                } else {
                                    for (PurchaseInfo item : purchaseInfo) {
                                        LogUtil.d(TAG, "查询到支付订单信息为:" + item);
                                        LogUtil.d(TAG, "查询到支付订单id为:" + item.getProductId());
                                        LogUtil.d(TAG, "查询到支付订单token为:" + item.getPurchaseToken());
                                        validatePay(item.getPurchaseToken(), item.getProductId(), listener);
                                    }
                                }
                                return kotlin.Unit.INSTANCE;
                            }
                        });
                        // A failed query only returns Unit, so the listener gets no result for it.
                        purchaseQueryCallback.queryFailed(new Function1<Throwable, kotlin.Unit>() {
                            @Override
                            public kotlin.Unit invoke(Throwable throwable) {
                                return kotlin.Unit.INSTANCE;
                            }
                        });
                        return kotlin.Unit.INSTANCE;
                    }
                }
        );
    }

    /**
     * Marks the purchase token as consumed with Poolakey. Success and failure are only logged and
     * never reach a listener.
     */
    private void consume(String consumeToken) {
        payment.consumeProduct(
                consumeToken,
                consumeCallback -> {
                    consumeCallback.consumeSucceed(
                            () -> {
                                LogUtil.d(TAG, "支付消耗成功");
                                return kotlin.Unit.INSTANCE;
                            }
                    );
                    consumeCallback.consumeFailed(
                            (Throwable t) -> {
                                LogUtil.e(TAG, "支付消耗失败:" + t);
                                return kotlin.Unit.INSTANCE;
                            }
                    );
                    return kotlin.Unit.INSTANCE;
                }
        );
    }

    /**
     * validateBazzarPay returns its result directly, so the call runs inside
     * ThreadUtil.runInBackground and the listener is called from that background thread.
     * Consumption follows only a successful check, so a rejected purchase stays unconsumed and can
     * be picked up by queryUnConsumeOrder on a later connected paymentInit.
     */
    private void validatePay(String purchaseToken, String productId, OnPayResultInternalListener listener) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                CmdValidateBazzarPayReceipt cmdValidateBazzarPay = new CmdValidateBazzarPayReceipt();
                ValidatePayResult result = cmdValidateBazzarPay.validateBazzarPay(purchaseToken, productId);
                if (result.isSuccess()) {
                    if (listener != null) {
                        // The listener hears status 104 before consume is requested, so it is told
                        // of success even if the consume later fails.
                        listener.onSuccess(104, mPaymentId);
                    }
                    consume(purchaseToken);
                } else {
                    // Error code 5013 maps to status 1 and any other code to status 103. For
                    // example, code 5013 gives onFail(1, ...), while code 4000 gives onFail(103,
                    // ...). Both carry the server code as the domain code.
                    if (result.getErrorCode() == 5013) {
                        if (listener != null) {
                            listener.onFail(1, SolrarenSDKError.newBuilder(-1).setErrorDomain("SolrarenErrorDomainServer").setDomainCode(result.getErrorCode()).setDomainMessage("validate bazzar pay failed").build(), mPaymentId);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFail(103, SolrarenSDKError.newBuilder(-1).setErrorDomain("SolrarenErrorDomainServer").setDomainCode(result.getErrorCode()).setDomainMessage("validate bazzar pay failed").build(), mPaymentId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets up Poolakey billing once for this manager and connects. On success it replays
     * unconsumed purchases through the listener passed to this first call.
     */
    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {
        // A repeat call while connected only re-runs the purchase query with the new listener.
        // While disconnected it returns without reconnecting.
        if (isInit) {
            if (isConnect) {
                queryUnConsumeOrder(listener);
            }
            return;
        }
        // Set before connecting, so a second call that arrives before the connection callback does
        // not build a second Payment.
        isInit = true;
        // Lifecycle callbacks are registered only for an Activity context. For any other context,
        // nothing here disconnects the connection.
        if (context instanceof Activity) {
            mActivity = ((Activity) context);
            mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        }

        // With SecurityCheck.Enable, Poolakey checks purchase signatures against this RSA public
        // key, read from the SDK config.
        String rsaKey = SDKConfigManager.getInstance().getStringConfig("bazzar_public_key", context);

        SecurityCheck securityCheck = new SecurityCheck.Enable(rsaKey);
        PaymentConfiguration paymentConfiguration = new PaymentConfiguration(securityCheck);
        payment = new Payment(context, paymentConfiguration);
        // The returned Connection is kept so onActivityDestroyed can disconnect it. The handlers
        // below update isConnect as the connection state changes.
        paymentConnection = payment.connect(
                connectionCallback -> {
                    connectionCallback.connectionSucceed(() -> {
                        LogUtil.d(TAG, "bazzar服务连接成功");
                        isConnect = true;
                        queryUnConsumeOrder(listener);
                        return kotlin.Unit.INSTANCE;
                    });
                    connectionCallback.connectionFailed(
                            (Throwable t) -> {
                                LogUtil.d(TAG, "bazzar服务连接失败");
                                isConnect = false;
                                return kotlin.Unit.INSTANCE;
                            }
                    );
                    connectionCallback.disconnected(
                            () -> {
                                LogUtil.d(TAG, "bazzar服务断开连接");
                                isConnect = false;
                                return kotlin.Unit.INSTANCE;
                            }
                    );
                    return kotlin.Unit.INSTANCE;
                }
        );
    }

    @Override
    public void setSDKPaymentInfo(SolrarenSDKPaymentInfo mSDKPaymentInfo) {
        this.mSDKPaymentInfo = mSDKPaymentInfo;
    }

    /**
     * Requires an earlier paymentInit so payment is non-null, and a context that is an Activity,
     * because it is cast before the params request. The purchase flow itself needs an
     * AppCompatActivity for its ActivityResultRegistry; any other Activity ends with status 1 once
     * params arrive.
     */
    @Override
    public void startPay(Context context, SolrarenPayInfo payInfo, boolean isSubs, OnPayResultInternalListener listener) {
        CmdPurchaseGetPaymentParams cmdPurchaseGetPaymentParams = new CmdPurchaseGetPaymentParams();
        cmdPurchaseGetPaymentParams.getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(SolrarenSDKPaymentParams paymentParams) {
                // Stored before the flow starts so validatePay, which reads the field, reports
                // this purchase's id.
                mPaymentId = paymentParams.getPaymentId();
                if (context instanceof AppCompatActivity) {
                    final PurchaseRequest purchaseRequest =  new PurchaseRequest(paymentParams.getSku(), paymentParams.getDeveloperPayload(), null);
                    payment.purchaseProduct(
                            ((AppCompatActivity) context).getActivityResultRegistry(),
                            purchaseRequest,
                            paymentCallback -> {
                                paymentCallback.purchaseFlowBegan(
                                        () -> {
                                            LogUtil.d(TAG, "开始拉起收银台");
                                            return kotlin.Unit.INSTANCE;
                                        }
                                );
                                paymentCallback.failedToBeginFlow(
                                        (Throwable t) -> {
                                            LogUtil.e(TAG, "拉起收银台失败");
                                            if (listener != null) {
                                                // The failure paths take the id straight from this
                                                // call's params rather than from mPaymentId.
                                                listener.onFail(1, SolrarenSDKError.newBuilder(-1).setDomainCode(-1).setDomainMessage("failed to begin flow").setErrorDomain("SDKErrorDomainSDKSystem").build(), paymentParams.getPaymentId());
                                            }
                                            return kotlin.Unit.INSTANCE;
                                        }
                                );
                                // One purchase can reach the listener twice: status 110 here when
                                // Poolakey reports success, then 104 or a failure from the server
                                // check in validatePay.
                                paymentCallback.purchaseSucceed(
                                        (purchaseInfo) -> {
                                            LogUtil.d(TAG, "支付成功");
                                            if (listener != null) {
                                                listener.onSuccess(110, mPaymentId);
                                            }
                                            validatePay(purchaseInfo.getPurchaseToken(), purchaseInfo.getProductId(), listener);
                                            return kotlin.Unit.INSTANCE;
                                        }
                                );
                                paymentCallback.purchaseCanceled(
                                        () -> {
                                            LogUtil.d(TAG, "支付取消");
                                            if (listener != null) {
                                                // A cancel is reported as status 105 with client
                                                // error code 100001. Begin-flow and purchase
                                                // failures use status 1.
                                                listener.onFail(105, SolrarenSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build(), paymentParams.getPaymentId());
                                            }
                                            return kotlin.Unit.INSTANCE;
                                        }
                                );
                                paymentCallback.purchaseFailed(
                                        (Throwable t) -> {
                                            LogUtil.e(TAG, "支付失败:" + t);
                                            if (listener != null) {
                                                listener.onFail(1, SolrarenSDKError.newBuilder(-1).setClientMessage("pay failed:" + t).setErrorDomain("SDKErrorDomainSDKClient").build(), paymentParams.getPaymentId());
                                            }
                                            return kotlin.Unit.INSTANCE;
                                        }
                                );
                                return kotlin.Unit.INSTANCE;
                            });
                } else {
                    if (listener != null) {
                        listener.onFail(1, SolrarenSDKError.newBuilder(-1).setDomainCode(-1).setDomainMessage("activity not implement AppCompatActivity").setErrorDomain("SDKErrorDomainSDKServer").build(), paymentParams.getPaymentId());
                    }
                }
            }

            // A failure to fetch payment params is passed on unchanged with status 101, and no
            // purchase flow starts.
            @Override
            public void onFail(SolrarenSDKError error) {
                if (listener != null) {
                    // This failure comes before new params exist, so it carries no payment id.
                    listener.onFail(101, error, "");
                }
            }
        }, payInfo.getSdkOrderId(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }

    /**
     * Only onActivityDestroyed acts; the other callbacks are empty.
     */
    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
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
            // A reference comparison, so only the exact Activity stored by paymentInit triggers
            // the teardown. The callback then unregisters itself, so it fires at most once.
            if (activity == mActivity) {
                if (paymentConnection != null) {
                    paymentConnection.disconnect();
                }
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    };


}
