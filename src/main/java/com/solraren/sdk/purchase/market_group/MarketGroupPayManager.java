/*
 * Runs in-app purchases for the market-group channel. startPay fetches server payment parameters,
 * builds a PayInfo and opens the group SDK's purchase flow. When that succeeds, validatePay checks
 * the receipt on a background thread and reports event 110, then consumeHuaweiPay consumes the
 * purchase through the Iap client and reports 106 or a failure. paymentInit sets up group payment
 * and hands the purchases it returns to a dedicated handler thread, which validates and consumes
 * them. Everything lives on one singleton, so mPaymentId is shared: startPay sets it, and every
 * later callback reports whatever it holds at that moment.
 */
package com.solraren.sdk.purchase.market_group;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.market_group_sdk.SolrarenGroupSDK;
import com.solraren.market_group_sdk.bean.PayInfo;
import com.solraren.market_group_sdk.bean.SDKErrorInfo;
import com.solraren.market_group_sdk.listener.OnCommonListener;
import com.solraren.market_group_sdk.utils.LogUtils;
import com.solraren.sdk.bean.ValidatePayResult;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.commond.task.CmdValidateHuaweiPayReceipt;
import com.solraren.sdk.purchase.SolrarenSDKPaymentInfo;
import com.solraren.sdk.purchase.SolrarenSDKPaymentItemDetails;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.SDKPurchaseDelegate;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single eagerly built instance serves every caller, so overlapping purchases share the handler,
 * the init listener and mPaymentId.
 */
public class MarketGroupPayManager extends BasePayManager {

    /**
     * The init handler acts only on messages with this code and ignores any other code.
     */
    private static final int PROCESS_VALIDATE_PAY_EVENT = 1;

    private static final MarketGroupPayManager sInstance = new MarketGroupPayManager();

    /**
     * Built on the first successful initPay and reused after that; it is bound to mPayInitThread's
     * looper, so queued receipt checks run one after another off the caller's thread.
     */
    private Handler mPayInitHandler;
    /**
     * Started by the first paymentInit call and reused by later calls, so at most one
     * "group_pay_init" thread is created.
     */
    private HandlerThread mPayInitThread;
    /**
     * Each paymentInit call replaces this, and the handler reads it only when it processes a
     * message, so a newer init call receives the 104 report from an older queued pass.
     */
    private OnPayResultInternalListener mInitResultInternalListener;
    private SolrarenSDKPaymentInfo mSDKPaymentInfo;
    /**
     * Empty until startPay receives parameters; after that it holds the last payment id, including
     * while a later purchase's callbacks are still pending.
     */
    private String mPaymentId = "";

    public static MarketGroupPayManager getInstance() {
        return sInstance;
    }

    /**
     * Takes the purchase token from the purchase-data JSON and asks the Iap client to consume it;
     * the listener may be null, and every outcome is reported with the shared mPaymentId.
     */
    public void consumeHuaweiPay(Activity activity, String purchaseData, OnPayResultInternalListener listener) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        try {
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseData);
            req.setPurchaseToken(inAppPurchaseData.getPurchaseToken());
        }
        catch (Exception err) {

        }

        // The request is asynchronous, so this method returns before either listener runs.
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
                // Return code 0 means the consume succeeded (event 106); any other code is
                // reported as event 2 and carries the store's code and message.
                if (consumeOwnedPurchaseResult.getReturnCode() == 0) {
                    LogUtil.d("market consume pay success");
                    if (listener != null) {
                        listener.onSuccess(106, mPaymentId);
                    }
                }
                else {
                    LogUtil.d("market consume pay failed:" + consumeOwnedPurchaseResult.getReturnCode() + ":" + consumeOwnedPurchaseResult.getErrMsg());
                    // The top-level code is fixed at -1, and the store's return code goes into the
                    // domain code so callers can tell store failures apart.
                    SolrarenSDKError solrarenSDKError = SolrarenSDKError.newBuilder(-1)
                            .setErrorDomain("SolrarenErrorDomainServer")
                            .setDomainCode(consumeOwnedPurchaseResult.getReturnCode())
                            .setDomainMessage(consumeOwnedPurchaseResult.getErrMsg())
                            .build();
                    if (listener != null) {
                        listener.onFail(2, solrarenSDKError, mPaymentId);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.d("market consume pay failed:" + e);
                // The task itself failed, so there is no store return code; the domain code is -1
                // and the message is the exception's string form.
                SolrarenSDKError solrarenSDKError = SolrarenSDKError.newBuilder(-1)
                        .setErrorDomain("SolrarenErrorDomainServer")
                        .setDomainCode(-1)
                        .setDomainMessage(e + "")
                        .build();
                if (listener != null) {
                    listener.onFail(2, solrarenSDKError, mPaymentId);
                }
            }
        });
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity or the cast throws before
     * initPay runs.
     */
    @Override
    public void paymentInit(Context context, OnPayResultInternalListener resultListener) {
        if (mPayInitThread == null)
        {
            mPayInitThread = new HandlerThread("group_pay_init");
            mPayInitThread.start();
        }

        mInitResultInternalListener = resultListener;

        SolrarenGroupSDK.getInstance().initPay((Activity)context, new OnCommonListener() {
            @Override
            public void onSuccess(String paymentInfo) {
                LogUtils.d("初始化华为支付成功:" + paymentInfo);
                if (mPayInitHandler == null) {
                    // The handler is created only inside the success callback; this is safe
                    // because the thread was started at the top of this method.
                    mPayInitHandler = new Handler(mPayInitThread.getLooper()) {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            if (msg.what == PROCESS_VALIDATE_PAY_EVENT) {
                                String cachedPurchaseData = (String) msg.obj;
                                try {
                                    JSONObject purchaseDataObj = new JSONObject(cachedPurchaseData);
                                    // The init result must be a JSON object with a
                                    // "purchase_data_list" array; if that array is missing, the
                                    // exception is caught below and nothing is reported.
                                    JSONArray purchaseDataArray = purchaseDataObj.getJSONArray("purchase_data_list");
                                    boolean notConsume = false;

                                    for (int i = 0; i < purchaseDataArray.length(); ++i) {
                                        JSONObject purchaseDataInfo = purchaseDataArray.getJSONObject(i);
                                        // The distributor check sits inside the loop. When it is
                                        // not "HUAWEI_CN", every item is skipped; for example,
                                        // three items give no validation and no 104.
                                        if (! "HUAWEI_CN".equals(SDKConfigManager.getInstance().getFinalDistributor(AppUtils.getApp()))) {
                                            continue;
                                        }
                                        String purchaseData = purchaseDataInfo.getString("purchase_data");
                                        InAppPurchaseData oldPayInfo = new InAppPurchaseData(purchaseData);
                                        // Both fields are required; a missing one aborts the whole check
                                        purchaseDataInfo.getString("signature");
                                        purchaseDataInfo.getString("algorithm");

                                        CmdValidateHuaweiPayReceipt cmdValidateHuaweiPayReceipt = new CmdValidateHuaweiPayReceipt();
                                        // This validation runs synchronously on the handler
                                        // thread, so items are checked one at a time, in order.
                                        ValidatePayResult validatePayResult = cmdValidateHuaweiPayReceipt.validateHmsPayReceipt(oldPayInfo.getPurchaseToken(), oldPayInfo.getProductId());
                                        if (validatePayResult.isSuccess()) {
                                            // Consumes started from init only log their outcome
                                            // and never reach mInitResultInternalListener.
                                            consumeHuaweiPay((Activity)context, purchaseData, new OnPayResultInternalListener() {
                                                @Override
                                                public void onFail(int eventId, SolrarenSDKError err, String paymentID) {
                                                    LogUtil.d("huawei pay consume failed:" + err);
                                                }

                                                @Override
                                                public void onSuccess(int eventId, String paymentID) {
                                                    LogUtil.d("huawei pay consume success");
                                                }
                                            });
                                            // Despite its name, the flag becomes true once any
                                            // receipt validates and a consume is requested,
                                            // whatever the consume's outcome. For example, two
                                            // items where only the second validates still give one
                                            // 104.
                                            notConsume = true;
                                        }
                                    }

                                    // 104 is sent at most once per queued message, and it can
                                    // arrive before the asynchronous consumes finish.
                                    if (notConsume) {
                                        if (mInitResultInternalListener != null) {
                                            mInitResultInternalListener.onSuccess(104, null);
                                        }
                                    }
                                }
                                catch (Exception err) {
                                    // A JSON or parse error stops the remaining items; consumes
                                    // already requested for earlier items still go ahead.
                                    LogUtils.d("初始化华为Pay验单失败:" + err);
                                }
                            }
                        }
                    };
                }

                // Every successful initPay queues one validation pass, so repeated init calls can
                // validate the same purchases again.
                Message msg = Message.obtain();
                msg.what = PROCESS_VALIDATE_PAY_EVENT;
                msg.obj = paymentInfo;
                mPayInitHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(SDKErrorInfo errorInfo) {
                // Init failure is only logged; the init listener is not called.
                LogUtils.d("初始化HuaweiPay失败:" + errorInfo);
            }
        });
    }

    @Override
    public void setSDKPaymentInfo(SolrarenSDKPaymentInfo solrarenSDKPaymentInfo) {
        mSDKPaymentInfo = solrarenSDKPaymentInfo;
    }

    @Override
    public void startPay(Context context, SolrarenPayInfo paymentInfo, boolean forceOnline, OnPayResultInternalListener resultListener) {
        // Server parameters are fetched first, using the SDK order id, payload, price, currency
        // and region; if this fails, event 101 is reported with an empty payment id.
        CmdPurchaseGetPaymentParams getPaymentParams = new CmdPurchaseGetPaymentParams();

        getPaymentParams.getPaymentParams((Activity)context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(SolrarenSDKPaymentParams paymentParams) {
                LogUtil.d("market pay params:" + paymentParams);
                // Set before the purchase opens so that the validate and consume callbacks for
                // this purchase report its id.
                mPaymentId = paymentParams.getPaymentId();

                // Display details come from the delegate's cached item map. If the item is not
                // cached, the name, description and type are left unset on PayInfo.
                SolrarenSDKPaymentItemDetails itemDetails = SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(paymentInfo.getItemId());
                PayInfo payInfo = new PayInfo();
                payInfo.setProductId(paymentParams.getSku());

                if (itemDetails != null) {
                    payInfo.setProductName(itemDetails.getDisplayName());
                    payInfo.setProductDes(itemDetails.getDisplayName());
                    // Type "1" maps to product type 1; every other value, including null, maps to
                    // 2.
                    if ("1".equals(itemDetails.getType())) {
                        payInfo.setProductType(1);
                    }
                    else {
                        payInfo.setProductType(2);
                    }
                }

                // The developer payload comes from the server parameters, not from the caller's
                // SolrarenPayInfo.
                payInfo.setDeveloperPayLoad(paymentParams.getDeveloperPayload());

                SolrarenGroupSDK.getInstance().startPay((Activity)context, payInfo, new OnCommonListener() {
                    @Override
                    public void onSuccess(String payResult) {
                        LogUtil.d("TestHuaweiPay", "华为支付成功:" + payResult);
                        // The raw result string is handed on unchanged; validatePay pulls
                        // "platform_pay_info" out of it.
                        validatePay(context, resultListener, payResult, paymentInfo);
                    }

                    @Override
                    public void onFailed(SDKErrorInfo errorInfo) {
                        LogUtil.d("TestHuaweiPay", "华为支付失败:" + errorInfo);
                        if (resultListener != null) {
                            // The SDK error code is used as both the top-level and the domain
                            // code, under the client domain, with event 1.
                            SolrarenSDKError solrarenSDKError = SolrarenSDKError.newBuilder(errorInfo.getErrorCode())
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .setDomainCode(errorInfo.getErrorCode())
                                    .setDomainMessage(errorInfo.getErrorMsg())
                                    .build();
                            resultListener.onFail(1, solrarenSDKError, mPaymentId);
                        }
                    }
                });
            }

            @Override
            public void onFail(SolrarenSDKError solrarenSDKError) {
                if (resultListener != null) {
                    resultListener.onFail(101, solrarenSDKError, "");
                }
            }
        }, paymentInfo.getSdkOrderId(), paymentInfo.getPayLoad(), paymentInfo.getPrice(), paymentInfo.getCurrency(), paymentInfo.getRegion());
    }

    /**
     * Reports 110 for a validated purchase and then the consume outcome through the same listener.
     * A failed validation is reported as event 1 or 103.
     */
    public void validatePay(Context context, OnPayResultInternalListener resultListener, String paymentInfo, final SolrarenPayInfo paymentParams) {
        JSONObject paymentObj = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(paymentInfo);
            // If the result does not parse, paymentObj stays an empty object, and the optString
            // reads below return their defaults.
            paymentObj = jsonObject.getJSONObject("platform_pay_info");
        }
        catch (Exception err) {

        }

        // Only the "HUAWEI_CN" distributor does anything here; for any other distributor the
        // method returns without calling the listener.
        if ("HUAWEI_CN".equals(SDKConfigManager.getInstance().getFinalDistributor(AppUtils.getApp()))) {
            final String purchaseData = paymentObj.optString("purchase_data");
            paymentObj.optString("signature");
            paymentObj.optString("algorithm");

            // The receipt check runs through ThreadUtil's background runner, so the callback that
            // called validatePay is not held up.
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        InAppPurchaseData purchaseDataList = null;

                        purchaseDataList = new InAppPurchaseData(purchaseData);

                        CmdValidateHuaweiPayReceipt cmdValidateHuaweiPayReceipt = new CmdValidateHuaweiPayReceipt();
                        // Validation uses the purchase token and product id parsed from the
                        // purchase data, the same pair the init handler sends.
                        ValidatePayResult validatePayResult = cmdValidateHuaweiPayReceipt.validateHmsPayReceipt(purchaseDataList.getPurchaseToken(), purchaseDataList.getProductId());

                        if (validatePayResult.isSuccess()) {
                            // The validated purchase is reported (110) before it is consumed (106).
                            if (resultListener != null) {
                                resultListener.onSuccess(110, mPaymentId);
                            }
                            // The same listener then receives either 106 or failure event 2 from
                            // the consume, so a single purchase can produce 110 followed by a
                            // consume failure.
                            consumeHuaweiPay((Activity)context, purchaseData, resultListener);
                        }
                        else {
                            SolrarenSDKError solrarenSDKError = SolrarenSDKError.newBuilder(-1)
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .setDomainCode(validatePayResult.getErrorCode())
                                    .setDomainMessage(validatePayResult.getErrorMsg())
                                    .build();
                            // Validation error code 5013 is reported as event 1 and any other code
                            // as 103. Both carry the validation result's code and message in the
                            // server domain, with -1 as the top-level code.
                            if (validatePayResult.getErrorCode() == 5013) {
                                if (resultListener != null) {
                                    resultListener.onFail(1, solrarenSDKError, mPaymentId);
                                }
                            }
                            else {
                                if (resultListener != null) {
                                    resultListener.onFail(103, solrarenSDKError, mPaymentId);
                                }
                            }
                        }
                    } catch (Exception err) {

                    }
                }
            });
        }
    }
}
