/*
 * Drives Google Play payment for the SDK through GoogleNativePaymentV2 instances that each get
 * created, started with onActivityCreate, and torn down by their own exit action. paymentInit runs
 * the in-app instance, and its exit chains into restoreSubscription, which runs a second instance
 * for subscriptions. preRegisterUserReward reads the online store_pre_register config and drives a
 * third instance, using preference flags to run the log step and the reward step at most once.
 * startPay hands each purchase to GooglePayActivity.
 */
package com.solraren.sdk.purchase.googlepay;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import org.greenrobot.eventbus.EventBus;
import com.solraren.sdk.event_bus.SubSDKEventBusMsgType;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.PaymentAction;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager extends BasePayManager {
    private GoogleNativePaymentV2 nativePaymentInApp;
    private GoogleNativePaymentV2 nativePaymentSubs;
    /**
     * Set from the item_id of the matching pre-register config entry; stays null until a
     * GOOGLE_PLAY entry is found.
     */
    private String itemId;

    /**
     * 专用于记录上报预注册埋点
     */
    private String productInfo;
    private GoogleNativePaymentV2 preRegisterPayment;

    private GooglePayManager() {

    }

    /**
     * The nested Instance holder is initialized on first access, so the single manager is created
     * lazily and once.
     */
    public static GooglePayManager getInstance() {
        return Instance.instance;
    }

    public String getItemId(){
        return itemId;
    }

    /**
     * Returns silently when AppUtils.isSupportGooglePay() is false. context must be an Activity,
     * or the casts throw ClassCastException.
     */
    @Override
    public void paymentInit(Context context, OnPayResultInternalListener onPayResultInternalListener) {
        if (!AppUtils.isSupportGooglePay()) {
            return;
        }
        nativePaymentInApp = new GoogleNativePaymentV2(null, true, new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                // Destroys the in-app instance and then starts subscription restore, so the in-app
                // flow finishes before subscriptions are processed.
                nativePaymentInApp.onActivityDestroy((Activity) context);
                //restore subscription
                restoreSubscription(context, onPayResultInternalListener);
            }
        }, true, onPayResultInternalListener);
        nativePaymentInApp.onActivityCreate((Activity) context, null);
    }

    /**
     * 预注册用户奖
     */
    @Override
    public void preRegisterUserReward(Activity activity, boolean reward) {
        if (!AppUtils.isSupportGooglePay()) {
            return;
        }
        JSONObject sdkParamsJsonObj = OnlineParams.getInstance().getSdkParamsJson();
        // The config is an array of objects with "store" and "item_id". The first entry whose
        // store equals GOOGLE_PLAY, ignoring case, wins because of the break below. For example,
        // in [APP_STORE, google_play], the second entry is used.
        if (sdkParamsJsonObj.has("store_pre_register")) {
            try {
                JSONArray array = sdkParamsJsonObj.getJSONArray("store_pre_register");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    boolean isSupport = "GOOGLE_PLAY".equalsIgnoreCase(jsonObject.getString("store"));
                    if (isSupport) {
                        itemId = jsonObject.getString("item_id");
                        boolean pre_register_user_log = PreferencesUtil.getBoolean(activity, "pre_register_user_log", false);
                        boolean pre_register_user_reward = PreferencesUtil.getBoolean(activity, "pre_register_user_reward", false);
                        // With reward false and the log flag set, it re-posts the sticky notice
                        // and stops. With reward true and the reward flag set, it stops. Otherwise
                        // a payment instance is built.
                        if (!reward && pre_register_user_log) {
                            EventBus.getDefault().postSticky(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.NOTIFY_PRE_GOOGLE_REGISTER_USER));
                            return;
                        } else if (reward && pre_register_user_reward) {
                            return;
                        }
                        //注册支付模块
                        preRegisterPayment = new GoogleNativePaymentV2(null, true, new PaymentAction.PaymentUIAction() {
                            @Override
                            public void exit() {
                                preRegisterPayment.onActivityDestroy(activity);
                            }
                        }, true, new OnPayResultInternalListener() {
                            @Override
                            public void onSuccess(int what, String msg) {
                                switch (what) {
                                    // Code 3 logs pre_register_user and sets the log flag, so
                                    // later non-reward calls return early. It also posts the
                                    // sticky notice.
                                    case 3:
                                        SolrarenSDKEvents.logCustomEvent("pre_register_user", new HashMap() {{
                                            put("store", "googleplay");
                                            put("product_info", productInfo);
                                        }});
                                        PreferencesUtil.putBoolean(activity, "pre_register_user_log", true);
                                        EventBus.getDefault().postSticky(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.NOTIFY_PRE_GOOGLE_REGISTER_USER));
                                        break;
                                    // Code 106 logs the reward event and sets the reward flag, so
                                    // later reward calls return early.
                                    case 106:
                                        SolrarenSDKEvents.logCustomEvent("pre_register_user_reward", new HashMap() {{
                                            put("store", "googleplay");
                                            put("product_info", productInfo);
                                        }});
                                        PreferencesUtil.putBoolean(activity, "pre_register_user_reward", true);
                                        break;
                                }
                            }

                            @Override
                            public void onFail(int what, SolrarenSDKError errorType, String msg) {

                            }
                        }, true, reward);
                        preRegisterPayment.onActivityCreate(activity, null);
                        break;
                    }
                }
            } catch (JSONException e) {
                // A malformed entry or missing key ends the scan with only a log line.
                LogUtil.e("get store_pre_register sdk config error:" + e);
            }
        }
    }

    @Override
    public void restoreSubscription(Context context, OnPayResultInternalListener onPayResultInternalListener) {
        //执行核销
        nativePaymentSubs = new GoogleNativePaymentV2(null, false, new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                nativePaymentSubs.onActivityDestroy((Activity) context);
            }
        }, true, onPayResultInternalListener);
        nativePaymentSubs.onActivityCreate((Activity) context, null);
    }

    /**
     * Stored for the product_info field of both pre-register events.
     */
    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
        LogUtil.d("purchase", "GooglePayManager productInfo:" + productInfo);

    }

    @Override
    public void startPay(Context context, SolrarenPayInfo payInfo, boolean alreadySubscribe, OnPayResultInternalListener onPayResultInternalListener) {
        // Passes false as the fourth argument and hands the listener on unchanged.
        GooglePayActivity.start(context, payInfo, alreadySubscribe, false, onPayResultInternalListener);
    }

    public static class Instance {
        static GooglePayManager instance = new GooglePayManager();
    }

}
