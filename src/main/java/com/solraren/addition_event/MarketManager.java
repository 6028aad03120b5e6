/*
 * Routes ad, registration and purchase reports to one of two attribution SDKs. Baidu OCPC takes
 * precedence, and Ocean, reached through OceanLog and AppLog, is used only when Baidu is not
 * supported. For Baidu purchases that need a server check, payment ids wait in paymentIdList while
 * a main-looper Handler schedules background passes. Each pass requests every id's pay event data,
 * reports any found to Baidu and drops the id. A pass that leaves ids queued reschedules with
 * growing delays from CHECK_EVENT_TIMES, and each new id restarts that schedule at its shortest
 * delay. The monitor of paymentIdList guards both the queue and checkPayEventIndex.
 */
package com.solraren.addition_event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.func.attribute.SEAttributeSDK;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.routers.PayEventRequest;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.addition_event.ocean.OceanLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告渠道SDK上报管理
 */
public class MarketManager {

    /**
     * The only message code the handler acts on; removeMessages also uses it to cancel a pending
     * pass.
     */
    private static final int CHECK_EVENT = 1;
    private static final String TAG = "MarketManager";

    /**
     * FIFO of payment ids awaiting a server check, and the lock for checkPayEventIndex too.
     * Duplicates are allowed, and each copy is checked separately.
     */
    private static final LinkedList<String> paymentIdList = new LinkedList<>();
    private static OnPaymentIdOpListener paymentIdOpListener;

    /**
     * Position in CHECK_EVENT_TIMES for the next reschedule. It is reset to 0 whenever a new check
     * starts and pulled back to the last slot once it runs past the end.
     */
    private static int checkPayEventIndex = 0;

    /**
     * Delays in seconds between passes, multiplied by 1000 before use, so waits grow from 2 s up
     * to a ceiling of 300 s.
     */
    private static final long[] CHECK_EVENT_TIMES = new long[]{2, 5, 10, 20, 30, 60, 120, 180, 300};

    /**
     * Bound to the main looper, but the pass body is handed to ThreadUtil.runInBackground because
     * it makes a blocking execute() request.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == CHECK_EVENT) {

                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each step takes the head id, asks the server about it, and removes
                            // it. An exception ends the whole pass, and the failing id moves to
                            // the tail for the next retry.
                            while (true) {
                                if (paymentIdList.isEmpty()) {
                                    break;
                                } else {
                                    String paymentId;

                                    // Only the read is locked, so new ids can be appended while
                                    // the request for this one runs; the id stays at the head
                                    // until the pass removes it.
                                    synchronized (paymentIdList) {
                                        paymentId = paymentIdList.getFirst();
                                    }

                                    if (TextUtils.isEmpty(paymentId)) {
                                        // drop empty ids so the loop can advance
                                        synchronized (paymentIdList) {
                                            paymentIdList.remove(paymentId);
                                        }
                                        continue;
                                    }

                                    // Built once and passed to both getHeaderSign and the request,
                                    // so the signature covers the exact body that is sent.
                                    String checkPayRequestBody = getCheckPayRequestBody(paymentId);

                                    // The start and end custom events bracket each request, and
                                    // has_event records whether the server returned data.
                                    ModuleAnalysis.logCustomEvent("request_system_log_start", null);

                                    // execute() blocks this background thread until the response
                                    // arrives. A failed call, or a null body making getData throw,
                                    // leaves the loop through the catch below.
                                    SDKServerResponse sdkServerResponse = CoreUrlManager.getAttribute().create(PayEventRequest.class).getSystemLogs(HeaderManager.getInstance().getHeaderSign(checkPayRequestBody), checkPayRequestBody).execute().body();

                                    String data = sdkServerResponse.getData();

                                    LogUtil.d("addition_event", "get system log data:" + data);

                                    Map<String, Object> map = new HashMap<>();

                                    // A blank data string means the server had nothing for this
                                    // id; the id is still removed below, so it is not retried.
                                    if (!StringUtil.isBlank(data)) {
                                        map.put("has_event", true);

                                        ModuleAnalysis.logCustomEvent("request_system_log_end", map);

                                        // Malformed JSON, or a missing minorAmount read through
                                        // getInt, throws a JSONException. The optString fields
                                        // become empty strings when absent.
                                        JSONObject jsonObject = new JSONObject(data);

                                        String itemType = jsonObject.optString("itemType");//类型
                                        String itemName = jsonObject.optString("itemName");//道具名称
                                        String itemID = jsonObject.optString("itemId");//商品id
                                        String paymentMethod = jsonObject.optString("paymentMethod");//支付方式
                                        String currency = jsonObject.optString("currency");//货币代码
                                        //金额, 分为单位，即1元为100
                                        int minorAmount = jsonObject.getInt("minorAmount");

                                        // When Baidu is not supported, the data is parsed but
                                        // nothing is reported, and the id is still removed below.
                                        if (isSupportBaiduOcpcSDK()) {
                                            JSONObject jsonData = new JSONObject();
                                            try {
                                                jsonData.put("purchase_money", minorAmount); // 参数分支一，单位恒为分
                                            } catch (Exception e) {
                                                // ingore
                                            }
                                            BaiduAction.logAction("PURCHASE", jsonData);

                                            Map<String, Object> attr = new HashMap<>();

                                            attr.put("is_success", true);
                                            attr.put("content_type", itemType);
                                            attr.put("content_name", itemName);
                                            attr.put("content_id", itemID);
                                            attr.put("content_num", 1);
                                            attr.put("pay_channel", paymentMethod);
                                            attr.put("currency", "¥");
                                            // Integer division drops the fraction for the custom
                                            // event: a minorAmount of 1999 is logged as 19, while
                                            // Baidu above receives 1999.
                                            attr.put("currency_amount", minorAmount / 100);

                                            ModuleAnalysis.logCustomEvent("baiduSDK_Purchase", attr);
                                        }


                                    } else {
                                        map.put("has_event", false);

                                        ModuleAnalysis.logCustomEvent("request_system_log_end", map);
                                    }

                                    // remove(Object) deletes the first equal entry, which is the
                                    // head read above, since other threads only append. The
                                    // listener callback runs while the lock is held.
                                    synchronized (paymentIdList) {
                                        paymentIdList.remove(paymentId);

                                        if (paymentIdOpListener != null) {
                                            paymentIdOpListener.onRemovePaymentId(paymentId);
                                        }
                                    }
                                }

                            }

                        } catch (Exception e) {
                            LogUtil.e("addition_event", "send toutio events error:" + e);
                            synchronized (paymentIdList) {
                                // With a single id, rotating would change nothing, so it is
                                // skipped and that id is retried first next time.
                                if (paymentIdList.size() > 1) {
                                    paymentIdList.addLast(paymentIdList.removeFirst());
                                }
                            }
                        }

                        synchronized (paymentIdList) {
                            if (!paymentIdList.isEmpty()) {
                                // Trace: the first pass runs 2 s after a new id, then leftover ids
                                // wait 5, 10, 20, 30, 60, 120, 180 and 300 s. After that the index
                                // is pulled back to 8 here, so every later pass waits 300 s.
                                if (checkPayEventIndex >= CHECK_EVENT_TIMES.length) {
                                    checkPayEventIndex = CHECK_EVENT_TIMES.length - 1;
                                }

                                long delayTime = CHECK_EVENT_TIMES[checkPayEventIndex] * 1000L;

                                // Posting from this background thread is allowed by Handler; the
                                // message lands on the main looper and starts the next pass.
                                sendEmptyMessageDelayed(CHECK_EVENT, delayTime);

                                checkPayEventIndex++;
                            } else {
                                LogUtil.d(TAG, "当前没有要上报的支付数据");
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Ocean app id set at runtime by setOnlineOceanAppId; when non-empty it overrides the
     * ocean_app_id config value in getOceanAppId and isSupportOcean.
     */
    private static String onlineOceanAppId;

    private MarketManager() {
    }

    /**
     * 检测支付事件
     *
     * @param filterPaymentId 需要检测的PaymentId
     */
    public static void checkPurchaseEvent(String filterPaymentId) {
        // Queues one id and restarts the schedule, so the next pass runs 2 s later even if a
        // longer wait was pending. A null or empty id is accepted and notified here, then dropped
        // by the pass without a request.
        LogUtil.d(TAG, "checkPurchaseEvent->paymentId:" + filterPaymentId);
        synchronized (paymentIdList) {
            paymentIdList.add(filterPaymentId);

            if (paymentIdOpListener != null) {
                paymentIdOpListener.onAddPaymentId(filterPaymentId);
            }
        }

        sendCheckPurchaseEvent();
    }

    /**
     * 检测上报上次未检测到的支付数据
     *
     * @param paymentIdList 未检测到支付事件的PaymentId
     */
    public static void checkReportPayEvent(List<String> paymentIdList) {
        // With Baidu supported, the ids join the local queue and the schedule restarts. Otherwise,
        // if Ocean is on, OceanLog checks them, and with neither they are ignored. Unlike
        // checkPurchaseEvent, addAll here does not call onAddPaymentId.
        if (paymentIdList == null || paymentIdList.isEmpty()) {
            return;
        }


        if (isSupportBaiduOcpcSDK()) {
            synchronized (MarketManager.paymentIdList) {
                MarketManager.paymentIdList.addAll(paymentIdList);
            }

            sendCheckPurchaseEvent();
        } else {
            if (isSupportOcean()) {
                OceanLog.getInstance().checkReportPayEvent(paymentIdList);
            }
        }

    }

    /**
     * Builds {"method":"dryRunPayEvent","params":{...}} with the platform, game id, app version
     * code, payment id, package name and final distributor tag. A JSONException is swallowed, so
     * the body can lack fields, but a string is still returned.
     */
    private static String getCheckPayRequestBody(String paymentId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", "dryRunPayEvent");

            JSONObject params = new JSONObject();
            params.put("type", "android");
            params.put("gameId", SDKConfigManager.getInstance().getStringConfig("game_id", AppUtils.getApp()));
            params.put("pnVersion", PackageUtil.getAppVersionCode(AppUtils.getApp()));
            params.put("paymentId", paymentId); // 加入支付iD
            params.put("pn", ApplicationContextHolder.get().getPackageName()); //包名
            params.put("adTag", SDKConfigManager.getInstance().getFinalDistributor(AppUtils.getApp())); //渠道标识
            jsonObject.put("params", params);
        } catch (Exception e) {
            //ingore
        }

        return jsonObject.toString();
    }

    /**
     * 获取Ocean App Id
     *
     * @return Ocean App Id
     */
    public static String getOceanAppId() {
        // The runtime id wins; otherwise the ocean_app_id config value is returned.
        if (!TextUtils.isEmpty(onlineOceanAppId)) {
            return onlineOceanAppId;
        }

        return SDKConfigManager.getInstance().getStringConfig("ocean_app_id", ApplicationContextHolder.get());
    }

    public static OnPaymentIdOpListener getPaymentIdOpListener() {
        return paymentIdOpListener;
    }

    /**
     * 初始化百度SDK
     *
     * @param application 上下文
     */
    public static void initBaiduOcpcSDK(Context application) {
        // Returns at once unless Baidu is supported, a check that also ensures both config values
        // used below are non-empty.
        if (!isSupportBaiduOcpcSDK()) {
            return;
        }

        String baiduUserActionSetId = SDKConfigManager.getInstance().getStringConfig("baidu_user_action_set_id", application);
        String baiduAppSecretKey = SDKConfigManager.getInstance().getStringConfig("baidu_app_secret_key", application);
        BaiduAction.setPrintLog(AppUtils.isDebugApp(application));
        // Long.parseLong throws NumberFormatException if the action set id is not a decimal long;
        // the support check only ensures it is non-empty.
        BaiduAction.init(application.getApplicationContext(), Long.parseLong(baiduUserActionSetId), baiduAppSecretKey); // 参数分支一

        ModuleAnalysis.logCustomEvent("baiduSDK_init", null);

        // Privacy status is set only when the already_agree_page preference is true; otherwise
        // this method leaves it unset.
        boolean isAgree = PreferencesUtil.getBoolean(application, "already_agree_page");

        if (isAgree) {
            BaiduAction.setPrivacyStatus(1); // 隐私设置，在获取用户同意后才上报
        }
    }

    /**
     * 初始化Ocean SDK
     *
     * @param application 上下文
     */
    public static void initOceanSDK(Context application) {
        // Baidu takes precedence: Ocean is initialised only when Baidu is unsupported and Ocean is
        // configured, the same rule every report method here follows.
        if (!isSupportBaiduOcpcSDK() && isSupportOcean()) {
            OceanLog.getInstance().init(application);
        }
    }

    /**
     * 是否支持百度OCPC SDK
     *
     * @return 是否支持
     */
    public static boolean isSupportBaiduOcpcSDK() {
        // Requires both the Baidu channel and the OCPC flag from AppUtils, plus non-empty
        // baidu_user_action_set_id and baidu_app_secret_key; config is read again on every call.
        boolean isBaidu = AppUtils.isBaiduChannel(AppUtils.getApp()) && AppUtils.isSupportBaiduOcpcSDK();

        if (isBaidu) {

            String baiduUserActionSetId = SDKConfigManager.getInstance().getStringConfig("baidu_user_action_set_id", AppUtils.getApp());
            String baiduAppSecretKey = SDKConfigManager.getInstance().getStringConfig("baidu_app_secret_key", AppUtils.getApp());

            if (!TextUtils.isEmpty(baiduUserActionSetId) && !TextUtils.isEmpty(baiduAppSecretKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否支持Ocean上报
     *
     * @return true:支持，false:不支持
     */
    public static boolean isSupportOcean() {
        // Ocean is on only when market_sdk is exactly "ocean" (case-sensitive) and an app id
        // exists, either the runtime one or a non-empty ocean_app_id config value.
        String sdk = SDKConfigManager.getInstance().getStringConfig("market_sdk", ApplicationContextHolder.get());

        if (TextUtils.isEmpty(sdk)) {
            return false;
        }

        if (!sdk.equals("ocean")) {
            return false;
        }

        if (TextUtils.isEmpty(MarketManager.onlineOceanAppId)) {

            String localOceanAppId = SDKConfigManager.getInstance().getStringConfig("ocean_app_id", ApplicationContextHolder.get());

            if (TextUtils.isEmpty(localOceanAppId)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 上报广告被展示
     *
     * @param adPlatform 广告平台
     * @param unitId     单元Id
     * @param adType     广告类型
     * @param extraInfo  额外信息
     */
    public static void reportAdShow(String adPlatform, String unitId, String adType, HashMap extraInfo) {
        // Ad show reports go only to Ocean; with Baidu supported there is no branch, so nothing is
        // sent.
        if (!isSupportBaiduOcpcSDK()) {
            if (isSupportOcean()) {
                OceanLog.getInstance().onAdShow(adPlatform, unitId, adType, extraInfo);
            }
        }
    }

    /**
     * 上传广告相关信息到Ocean
     *
     * @param adPlatform 广告平台
     * @param unitId     单元Id
     * @param adType     广告类型
     * @param rsResult   结果
     * @param otherInfo  其他信息
     */
    public static void reportAdShowEnd(String adPlatform, String unitId, String adType, String rsResult, HashMap otherInfo) {
        // Same routing as reportAdShow: nothing is sent when Baidu is supported.
        if (!isSupportBaiduOcpcSDK()) {
            if (isSupportOcean()) {
                OceanLog.getInstance().onAdShowEnd(adPlatform, unitId, adType, rsResult, otherInfo);
            }
        }
    }

    /**
     * 上传支付相关信息
     *
     * @param paymentId     订单Id
     * @param itemType      道具类型
     * @param itemName      道具名称
     * @param itemId        道具Id
     * @param count         数量
     * @param paymentMethod 支付方式
     * @param currency      货币类型
     * @param isSuccess     是否支付成功
     * @param moneyAmount   金额,分为单位，即1元为100
     */
    public static void reportPurchase(String paymentId, String itemType, String itemName, String itemId, int count, String paymentMethod, String currency, boolean isSuccess, long moneyAmount) {
        // With Baidu, only successful payments are reported. In dry-run mode the id goes to the
        // server-check queue and a later handler pass tells Baidu. Otherwise Baidu gets
        // moneyAmount in minor units now, e.g. 1999, while the custom event's currency_amount is
        // 1999 / 100 = 19.
        if (isSupportBaiduOcpcSDK()) {
            if (isSuccess) {

                if (SEAttributeSDK.getInstance().isBaiduDryRun()) {
                    checkPurchaseEvent(paymentId);
                } else {
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("purchase_money",
                                moneyAmount); // 参数分支一，单位恒为分
                    } catch (Exception e) {
                        // ingore
                    }

                    Map<String, Object> attr = new HashMap<>();
                    attr.put("is_success", true);
                    attr.put("content_type", itemType);
                    attr.put("content_name", itemName);
                    attr.put("content_id", itemId);
                    attr.put("content_num", count);
                    attr.put("pay_channel", paymentMethod);
                    attr.put("currency", currency);
                    attr.put("currency_amount", moneyAmount / 100);

                    ModuleAnalysis.logCustomEvent("baiduSDK_Purchase", attr);
                    BaiduAction.logAction("PURCHASE", jsonData);
                }
            }
        } else {
            if (isSupportOcean()) {
                // With Ocean auto-reporting, every outcome, failed ones included, goes to
                // onPurchase with the amount cut to whole units, so 1999 becomes 19. Otherwise
                // only successful ids go to OceanLog's own check.
                if (OceanLog.getInstance().isAutoReportPay()) {
                    OceanLog.getInstance().onPurchase(itemType, itemName, itemId, count, paymentMethod, currency, isSuccess, (int) (moneyAmount / 100));
                } else {
                    if (isSuccess) {
                        OceanLog.getInstance().checkPurchaseEvent(paymentId);
                    }
                }
            }

        }
    }

    /**
     * 注册事件上报
     *
     * @param method    注册方式：（如手机、邮箱等）
     * @param isSuccess 是否注册成功
     */
    public static void reportRegister(String method, boolean isSuccess) {
        // Baidu's REGISTER action is logged whether or not registration succeeded; isSuccess only
        // reaches the custom event, while Ocean receives both values.
        if (isSupportBaiduOcpcSDK()) {
            Map<String, Object> attr = new HashMap<>();

            attr.put("method", method);
            attr.put("is_success", isSuccess);

            ModuleAnalysis.logCustomEvent("baiduSDK_Register", attr);

            BaiduAction.logAction("REGISTER");
        } else {
            if (isSupportOcean()) {
                OceanLog.getInstance().onRegister(method, isSuccess);
            }
        }
    }

    /**
     * Restarts the schedule: any pending pass is cancelled, one is posted 2 s out, and the index
     * moves to 1 so a later reschedule waits 5 s. It holds the list lock, so it cannot interleave
     * with a pass's own rescheduling.
     */
    private static void sendCheckPurchaseEvent() {

        synchronized (paymentIdList) {
            checkPayEventIndex = 0;

            handler.removeMessages(CHECK_EVENT);

            long delayTime = CHECK_EVENT_TIMES[checkPayEventIndex] * 1000L;

            handler.sendEmptyMessageDelayed(CHECK_EVENT, delayTime);

            checkPayEventIndex++;
        }

    }

    /**
     * 设置支付ID操作监听器
     *
     * @param listener 监听器
     */
    public static void setOnPaymentIdOpListener(OnPaymentIdOpListener listener) {
        // Only one listener is kept: a new one replaces the old, and null clears it.
        paymentIdOpListener = listener;
    }

    /**
     * 设置在线Ocean App ID
     *
     * @param oceanAppId ID
     */
    public static void setOnlineOceanAppId(String oceanAppId) {
        // Takes effect on the next isSupportOcean or getOceanAppId call; a null or empty id falls
        // back to the config value.
        onlineOceanAppId = oceanAppId;
    }

    /**
     * 设置用户的唯一id和注册时间
     *
     * @param userUniqueID 用户的唯一id
     * @param registerTime 注册时间
     */
    public static void setUserUniqueID(String userUniqueID, long registerTime) {
        // Ocean only: sets the AppLog user id and stores the register time under a key built from
        // that id, e.g. "u42" gives "u42_ocean_user_register_time".
        if (!isSupportBaiduOcpcSDK()) {
            if (isSupportOcean()) {
                LogUtil.d(TAG, "setUserUniqueID->userUniqueID:" + userUniqueID);
                LogUtil.d(TAG, "setUserUniqueID->registerTime:" + registerTime);

                AppLog.setUserUniqueID(userUniqueID);

                PreferencesUtil.putLong(ApplicationContextHolder.get(), userUniqueID + "_ocean_user_register_time", registerTime);
            }
        }
    }

    /**
     * 支付ID操作监听
     */
    public interface OnPaymentIdOpListener {

        /**
         * 支付ID被添加时回调
         *
         * @param paymentId ID
         */
        void onAddPaymentId(String paymentId);

        /**
         * 支付ID被移除时回调
         *
         * @param paymentId ID
         */
        void onRemovePaymentId(String paymentId);
    }
}
