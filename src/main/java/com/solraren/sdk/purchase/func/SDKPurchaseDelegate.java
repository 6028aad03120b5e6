/*
 * Coordinates in-app purchases for the SDK. It holds the store catalog and the player's purchased
 * and subscription items, and it runs a payment from the catalog check through method selection to
 * a store-specific pay manager. A login listener picks and initializes a pay manager from the
 * distributor string and warms the catalog. For games that registered item-update listeners, it
 * also starts a main-thread polling Handler whose interval grows after each successful round.
 * Server fetches are throttled per list to one per 30 seconds, with cached lists returned in
 * between, and preference entries keyed by sdkOrderID mark orders whose consume request has not
 * yet succeeded.
 */
package com.solraren.sdk.purchase.func;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.addition_event.HMHelper;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.SolrarenSDKModuleInfo;
import com.solraren.core.info.SolrarenSDKError;
import org.greenrobot.eventbus.EventBus;
import com.solraren.sdk.commond.task.CmdConsumePurchased;
import com.solraren.sdk.commond.task.CmdGetPurchasedItems;
import com.solraren.sdk.commond.task.CmdPaymentRecord;
import com.solraren.sdk.commond.task.CmdPurchaseGetCatalog;
import com.solraren.sdk.config.SubSDKConfigManager;
import com.solraren.sdk.event_bus.SubSDKEventBusMsgType;
import com.solraren.sdk.login.CommonLoginManager;
import com.solraren.sdk.login.account.CommonAccount;
import com.solraren.sdk.login.account.CommonAccountManager;
import com.solraren.sdk.purchase.InnerSDKPaymentCallback;
import com.solraren.sdk.purchase.RestoreSubscriptionListener;
import com.solraren.sdk.purchase.SolrarenSDKPaymentInfo;
import com.solraren.sdk.purchase.SolrarenSDKPaymentItemDetails;
import com.solraren.sdk.purchase.SolrarenSDKPaymentManager;
import com.solraren.sdk.purchase.SolrarenSDKPaymentMethods;
import com.solraren.sdk.purchase.SolrarenSDKPurchasedItem;
import com.solraren.sdk.purchase.SolrarenSDKSubscriptionItem;
import com.solraren.sdk.purchase.SolrarenSDKSubscriptionItemUpdatedCallback;
import com.solraren.sdk.purchase.SolrarenSDKUnconsumedItemUpdatedCallback;
import com.solraren.sdk.purchase.ali.AliPayManager;
import com.solraren.sdk.purchase.bazzar.BazzarPayManager;
import com.solraren.sdk.purchase.catapplut.CataPPlutManager;
import com.solraren.sdk.purchase.chn_h5.ChnH5PayManager;
import com.solraren.sdk.purchase.epoint.EpointPayManager;
import com.solraren.sdk.purchase.googlepay.GooglePayManager;
import com.solraren.sdk.purchase.hms.HmsPayManager;
import com.solraren.sdk.purchase.ld.LDSDKPayManager;
import com.solraren.sdk.purchase.market_group.MarketGroupPayManager;
import com.solraren.sdk.purchase.mock_pay.MockPayManager;
import com.solraren.sdk.purchase.my_ket.MyketPayManager;
import com.solraren.sdk.purchase.nutaku.NutakuPayManager;
import com.solraren.sdk.purchase.onestore.OneStorePayManager;
import com.solraren.sdk.purchase.oppo.OppoPayManager;
import com.solraren.sdk.purchase.garvevio.GarveVioPayManager;
import com.solraren.sdk.purchase.vivo.VivoPayManager;
import com.solraren.sdk.purchase.web.WebPayManager;
import com.solraren.sdk.purchase.wechat.WeChatPayManager;
import com.solraren.sdk.qianguo.QianGuoPayment;
import com.solraren.sdk.service.PayManager;
import com.solraren.sdk.special_popup.BasePopup;
import com.solraren.sdk.special_popup.PopupManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class SDKPurchaseDelegate {
    /**
     * Read only by realStartPay, which compares curPaymentRetryTimes against it before allowing
     * another refetch of an empty catalog.
     */
    private static final int MAX_PAYMENT_RETRY_TIMES = 2;
    /**
     * Created on the first getInstance call and kept for the process; it holds the Context given
     * to init, which is what the StaticFieldLeak lint check warns about.
     */
    @SuppressLint("StaticFieldLeak")
    private static SDKPurchaseDelegate instance;
    //******商品信息处理***********************************************************************************************
    //服务器返回的出售的商品
    private final Map<String/*itemID*/, SolrarenSDKPaymentItemDetails> cachedPaymentItemMap = new ConcurrentHashMap<>();
    //**已购商品处理***************************************************************************************
    //当前玩家已购买的所有商品(包括未消耗及已消耗)
    private final List<SolrarenSDKPurchasedItem> listCachedPurchasedItems = new ArrayList<>();
    //当前玩家已购买的订阅商品
    private final List<SolrarenSDKSubscriptionItem> listCachedSubscriptionItems = new ArrayList<>();
    //未消耗的商品
    private final Map<String/*sdkOrderID*/, SolrarenSDKPurchasedItem> listCachedUnconsumedPurchasedItems = new HashMap<>();
    //订阅更新的商品
    private final Map<String/*sdkOrderID*/, SolrarenSDKSubscriptionItem> listCachedSubscriptionPurchasedItems = new HashMap<>();
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first calls
     * getInstance, so that thread must have a Looper or construction throws. It runs the
     * payment-record checks after a web payment and the one-minute end of frequent polling;
     * destroy and webPayFinish clear all of its pending work.
     */
    private final Handler mHandler = new Handler();
    /**
     * Runs after a login while registered, and also directly from init when an account already
     * exists. It unregisters itself first, so later logins do not reach it unless waitToRecycle
     * registers it again.
     */
    private final CommonLoginManager.OnLoginFinishedListener loginFinishedListener =
            new CommonLoginManager.OnLoginFinishedListener() {
        @Override
        public void loginFinished() {
            CommonLoginManager.getInstance().removeLoginFinishListener(loginFinishedListener);
            String distributor = SubSDKConfigManager.getInstance().getFinalDistributor(context);
            // Splitting on digit runs keeps the leading non-digit part as the prefix. For
            // "DUAOS12" the array is ["DUAOS"]; for "12ABC" the first element is empty; an
            // all-digit string yields an empty array, which the length check turns into an empty
            // prefix.
            String[] split = distributor.split("\\d+");
            String tmp = split.length > 0 ? split[0] : "";
            LogUtil.d("purchase", "SDK login finished---distributor：" + distributor + "---prefix:" + tmp);
            // A prefix alias replaces the whole distributor, so "DUAOS12" is switched on as
            // GOOGLE_PLAY and "DUA5" as CHN_ANDROID. Any other prefix leaves the full string,
            // digits included, for the switch below.
            if (tmp.equals("DUAOS")) {
                distributor = "GOOGLE_PLAY";
            }
            if (tmp.equals("DUA")) {
                distributor = "CHN_ANDROID";
            }
            BasePayManager manager = null;
            // The taken branch decides whether a store manager gets initialized. The CHN_ANDROID
            // group runs PayManager checks instead and leaves manager null, as does the default
            // case when the market-group check is false.
            switch (distributor) {
                case "bytedance_hume":
                case "CHN_ANDROID":
                    PayManager.getInStance().checkReportPayEvent();
                    PayManager.getInStance().validateWechat();
                    PayManager.getInStance().validateAliPay();
                    PayManager.getInStance().validateOtherPay();
                    break;
                case "OVERSEA_HUAWEI":
                    manager = HmsPayManager.getInstance();
                    break;
                case "OVERSEA_ONESTORE":
                    manager = OneStorePayManager.getInstance();
                    break;
                case "GOOGLE_PLAY":
                    manager = GooglePayManager.getInstance();
                    break;
                case "OPPO":
                    manager = OppoPayManager.getInstance();
                    break;
                case "VIVO":
                    manager = VivoPayManager.getInstance();
                    break;
                case "MYKET":
                    manager = MyketPayManager.getInstance();
                    break;
                case "BAZAAR":
                    manager = BazzarPayManager.getInstance(context);
                    break;
                case "CATAPPULT":
                    manager = CataPPlutManager.getInstance();
                    break;
                case "NUTAKU":
                    manager = NutakuPayManager.getInstance();
                    break;
                default:
                    if (AppUtils.isMarketGroupChannel()) {
                        manager = MarketGroupPayManager.getInstance();
                    }
                    break;
            }
            if (manager != null) {
                initOnMainThread(manager, new BasePayManager.OnPayResultInternalListener() {
                    @Override
                    public void onSuccess(int businessCode, String message) {
                        // Only business code 104 restarts polling at the 1 s interval; other
                        // success codes and every failure are ignored here.
                        if (businessCode == 104) {
                            LogUtil.d("purchase", "支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            SDKPurchaseDelegate.this.resetLoopIntervalTime();
                        }
                    }

                    @Override
                    public void onFail(int businessCode, SolrarenSDKError error, String cpOrderId) {
                    }
                });
            }
            // Warms the catalog after login only when nothing is cached. With an empty map
            // fetchPaymentItemDetails goes to the server, and that fetch's completion also
            // releases priceFetchedLatch for a payment waiting in realStartPay.
            if (cachedPaymentItemMap.size() == 0) {
                fetchPaymentItemDetails(null, null);
            }
            //sdk登录后主动消耗本地未成功消耗订单
            if (isClient) {
                // Re-sends consumption for orders still marked in preferences. consumePurchase
                // writes the sdkOrderID key before its request and removes it only on success, so
                // a surviving key means an earlier consume did not complete. This fetch passes the
                // 30 s throttle and may be answered from the cached list.
                fetchUnconsumedPurchasedItems(characterID, new SolrarenSDKCallback<List<SolrarenSDKPurchasedItem>>() {
                    @Override
                    public void success(List<SolrarenSDKPurchasedItem> purchasedItems) {
                        for (SolrarenSDKPurchasedItem item : purchasedItems) {
                            if (PreferencesUtil.containsKey(context, item.getSdkOrderID())) {
                                LogUtil.i("purchase", "sdk主动消耗未消耗成功的订单");
                                consumePurchase(item.getSdkOrderID());
                            }
                        }
                    }

                    @Override
                    public void failure(SolrarenSDKError error) {
                    }
                });
            }
            // Starts polling that checkLoopStatus or waitToRecycle deferred until login. It fills
            // characterID from the current account when no listener supplied one, and the first
            // round runs after loopIntervalTime rather than immediately.
            if (waitingLoop) {//等待登录的轮询，登录后开启
                if (isClient) {
                    if(StringUtil.isBlank(characterID)){
                        CommonAccountManager accountManager = CommonAccountManager.getInstance(null);
                        CommonAccount commonAccount = accountManager.getCurrentAccount();
                        characterID = commonAccount.getGameAccountId();
                    }
                    waitingLoop = false;
                    looper.sendEmptyMessageDelayed(0, loopIntervalTime);
                }
            }
        }
    };
    /**
     * Set once by init; most methods read it, so they expect init to have run.
     */
    private Context context;
    private boolean hasInit;
    //游戏是否注册setUnconsumedItemUpdatedListener或setSubscriptionItemUpdatedListener
    private boolean isClient;
    //****轮询处理******快速轮询***************************************************************************************
    //加快轮询
    private boolean isFrequentlyLoop;
    /**
     * Delay in milliseconds before the next polling round. It starts at 1000, grows by 15000 per
     * successful round up to 180000, is 3000 during frequent polling, and is 0 to force an
     * immediate round.
     */
    private int loopIntervalTime = 1000;
    //****已购商品轮询处理********************************************************************************
    private boolean isPaying = false;
    private String mPayType;
    //支付中的半透明提示框; PaymentStartCallback dismisses it when the payment ends
    MaskedPopup maskedPopup;
    /**
     * Character used in poll queries. It is set by the listener setters or filled from the current
     * account's game account id.
     */
    private String characterID;
    //等待登录后再开启轮询
    private boolean waitingLoop;
    private boolean isCheckLoopStatus;
    private SolrarenSDKSubscriptionItemUpdatedCallback subscriptionItemUpdatedCallback;
    private SolrarenSDKUnconsumedItemUpdatedCallback unconsumedItemUpdatedCallback;
    //等待商品列表拉取结束，拉取成功或失败都会释放
    private CountDownLatch priceFetchedLatch = new CountDownLatch(1);
    //商品列表为空时的支付重试次数
    private final AtomicInteger curPaymentRetryTimes = new AtomicInteger(0);
    /**
     * Created in init and null before it.
     */
    private CheckPurchasedLooper looper;
    /**
     * Set when a payment record is found and its purchase not yet logged through HMHelper;
     * sendPurchaseEvent and processFbBindEmailUIDismiss each clear it when they handle that
     * logging.
     */
    private boolean isNeedLogPurchaseEvent;
    /**
     * True once the bind-email UI posted by webPayFinish has been dismissed; startPayment resets
     * it for each payment.
     */
    private boolean isCloseFbEmailDialog;
    //拉取商品列表的时间
    private long lastFetchPaymentItemDetailsTime;
    //拉取已购商品列表时间
    private long lastFetchAllPurchasedItemsTime;
    //拉取订阅商品列表时间
    private long lastFetchAllSubscriptionItemsTime;
    /**
     * Throttle window in milliseconds for the three fetch methods, and also the spacing of
     * payment-record checks after a web payment.
     */
    private static final int INTERVAL = 30 * 1000;

    private SDKPurchaseDelegate() {
    }

    public static SDKPurchaseDelegate getInstance() {
        if (instance == null) {
            instance = new SDKPurchaseDelegate();
        }
        return instance;
    }

    /**
     * Polling Handler on the main looper. Each message runs one round that fetches both purchase
     * lists and compares them with the delegate's caches. The two flags let the two list callbacks
     * of a round share one interval update and one rescheduling, whichever finishes first. The
     * delegate is held weakly, and a round stops if it has been collected.
     */
    private static class CheckPurchasedLooper extends Handler {
        //是否已经开启轮询
        boolean hasLoopLaunched;
        //是否已经更新轮询时间
        boolean hasUpdateLoopTime;
        private final WeakReference<SDKPurchaseDelegate> reference;

        CheckPurchasedLooper(SDKPurchaseDelegate manager) {
            super(Looper.getMainLooper());
            this.reference = new WeakReference<>(manager);
        }

        /**
         * Schedules the next round at most once per round; the second callback to arrive finds
         * hasLoopLaunched set and does nothing.
         */
        void checkLaunchLoop() {
            if (!hasLoopLaunched) {
                hasLoopLaunched = true;
                reference.get().looper.sendEmptyMessageDelayed(0, reference.get().loopIntervalTime);
            }
        }

        /**
         * Grows the interval once per round. The success callbacks call it before checkLaunchLoop,
         * so the next round is scheduled with the updated value. Failures skip it, so a failing
         * round reschedules at the unchanged interval.
         */
        void checkUpdateLoopTime() {
            if (!hasUpdateLoopTime) {
                hasUpdateLoopTime = true;
                reference.get().updateLoopIntervalTime();
            }
        }

        @Override
        public void handleMessage(@NotNull Message msg) {
            // Both flags are cleared before the fetch so this round's callbacks can update the
            // interval and reschedule again.
            hasUpdateLoopTime = false;
            hasLoopLaunched = false;
            super.handleMessage(msg);
            final SDKPurchaseDelegate manager = reference.get();
            if (manager == null) {
                return;
            }
            // A null characterID makes getPurchasedItemsFromServer use the delegate's stored
            // characterID. Both listeners are passed, so this call refreshes both cached lists.
            manager.getPurchasedItemsFromServer(null, new SolrarenSDKCallback<List<SolrarenSDKPurchasedItem>>() {
                @Override
                public void success(List<SolrarenSDKPurchasedItem> purchasedItems) {
                    LogUtil.d("purchase", "轮询中，已购消耗型商品拉取成功：" + purchasedItems);
                    checkUpdateLoopTime();
                    List<SolrarenSDKPurchasedItem> unConsumePurchaseItem = new ArrayList<>();
                    boolean flag = false;
                    for (SolrarenSDKPurchasedItem item : purchasedItems) {
                        if (item.getConsumeState() == 0) {//未被消耗商品
                            // flag turns true only when an unconsumed order is new to the cache.
                            // Orders seen in earlier rounds stay in the map and do not set it
                            // again.
                            if (!manager.listCachedUnconsumedPurchasedItems.containsKey(item.getSdkOrderID())) {
                                //由于只有未消费的商品才会被记录，故不存在这种情况：已消费则加入列表的情况，也不存在，已消费从列表中删除的操作
                                manager.listCachedUnconsumedPurchasedItems.put(item.getSdkOrderID(), item);
                                flag = true;
                            }
                            // A preference entry under the sdkOrderID means a consume request was
                            // sent and has not succeeded, so that order is held back from the game
                            // callback. Every unconsumed order without that entry is collected,
                            // not only the new ones.
                            String orderId = PreferencesUtil.getString(manager.context, item.getSdkOrderID());
                            if (StringUtil.isBlank(orderId)) {
                                unConsumePurchaseItem.add(item);
                            }
                        }
                    }
                    LogUtil.d("purchase", "已购未消耗商品缓存：" + manager.listCachedUnconsumedPurchasedItems + "---flag:" + flag + "---unConsumePurchaseItem size:" + unConsumePurchaseItem.size());
                    // Fires only when a new order appeared and at least one unblocked order
                    // remains. Example: round one returns unconsumed A and B, both new, so the
                    // callback gets [A, B]. Round two returns the same, flag stays false and
                    // nothing fires. Round three adds C, so the callback gets [A, B, C] if none
                    // has a preference entry.
                    if (manager.unconsumedItemUpdatedCallback != null && flag) {
                        if (unConsumePurchaseItem.size() > 0) {
                            manager.unconsumedItemUpdatedCallback.unconsumedItemUpdated(unConsumePurchaseItem);
                            SolrarenSDKEvents.logSDKInfo("SDK_unconsumedItemUpdatedWillCallback", new HashMap<String, List<String>>() {
                                {
                                    List<String> idList = new ArrayList<>();
                                    for (SolrarenSDKPurchasedItem item : unConsumePurchaseItem) {
                                        idList.add(item.getSdkOrderID());
                                    }
                                    put("sdkOrderID", idList);
                                }
                            }, new SolrarenSDKModuleInfo("sdk", "purchase"));
                        }
                    }
                    checkLaunchLoop();
                }

                @Override
                public void failure(SolrarenSDKError error) {
                    LogUtil.e("purchase", "轮询中，已购消耗型商品拉取失败" + error.toString());
                    // Domain code 5006 stops polling through waitToRecycle, which clears the queue
                    // and waits for the next login. Any other failure schedules the next round at
                    // the current interval.
                    if (error.getDomainCode() == 5006) {
                        manager.waitToRecycle();
                    } else {
                        checkLaunchLoop();
                    }
                }
            }, new SolrarenSDKCallback<List<SolrarenSDKSubscriptionItem>>() {
                @Override
                public void success(List<SolrarenSDKSubscriptionItem> subscriptionItems) {
                    LogUtil.d("purchase", "轮询中，已购订阅型商品拉取成功：" + subscriptionItems);
                    checkUpdateLoopTime();
                    List<SolrarenSDKSubscriptionItem> updateItems = new ArrayList<>();
                    boolean flag = false;
                    // Unlike the consumable path, only changed items are reported. An order is
                    // included when it is new to the cache, or when its valid time, invalid time
                    // or state differs from the cached copy, which is then replaced.
                    for (SolrarenSDKSubscriptionItem item : subscriptionItems) {
                        if (!manager.listCachedSubscriptionPurchasedItems.containsKey(item.getSdkOrderID())) {
                            flag = true;
                            manager.listCachedSubscriptionPurchasedItems.put(item.getSdkOrderID(), item);
                            updateItems.add(item);
                        } else {
                            SolrarenSDKSubscriptionItem oldSubscriptionItem = manager.listCachedSubscriptionPurchasedItems.get(item.getSdkOrderID());
                            if (oldSubscriptionItem != null) {
                                if (oldSubscriptionItem.getValidTime() != item.getValidTime()
                                        || oldSubscriptionItem.getInvalidTime() != item.getInvalidTime()
                                        || oldSubscriptionItem.getState() != item.getState()
                                ) {
                                    flag = true;
                                    manager.listCachedSubscriptionPurchasedItems.put(item.getSdkOrderID(), item);
                                    updateItems.add(item);
                                }
                            }
                        }
                    }
                    LogUtil.d("purchase", "已购订阅商品缓存："+manager.listCachedSubscriptionPurchasedItems+"  flag:"+flag +" update items:"+updateItems);
                    // flag is set only together with an addition to updateItems, so the callback
                    // never receives an empty list. It runs on the main thread because
                    // getPurchasedItemsFromServer posts its results there.
                    if (manager.subscriptionItemUpdatedCallback != null && flag) {
                        manager.subscriptionItemUpdatedCallback.subscriptionItemUpdated(updateItems);
                        SolrarenSDKEvents.logSDKInfo("SDK_subscriptionItemUpdatedWillCallback", new HashMap<String, List<String>>() {
                            {
                                List<String> idList = new ArrayList<>();
                                for (SolrarenSDKSubscriptionItem item : updateItems) {
                                    idList.add(item.getSdkOrderID());
                                }
                                put("sdkOrderID", idList);
                            }
                        }, new SolrarenSDKModuleInfo("sdk", "purchase"));
                    }
                    checkLaunchLoop();
                }

                @Override
                public void failure(SolrarenSDKError error) {
                    LogUtil.e("purchase", "轮询中，已购订阅型商品拉取失败" + error.toString());
                    if (error.getDomainCode() == 5006) {
                        manager.waitToRecycle();
                    } else {
                        checkLaunchLoop();
                    }
                }
            });
        }
    }

    /**
     * The body runs once per process, guarded by hasInit, which destroy does not reset. The
     * context is cast to Activity for the masked popup, so any other Context throws
     * ClassCastException. The login listener is registered before the login check; if an account
     * already exists, the listener is invoked at once and removes itself. checkLoopStatus starts
     * polling only if a listener setter has already set isClient, so for init itself to start
     * polling the setters must be called first.
     */
    public void init(Context context) {
        if (hasInit) {
            return;
        }
        hasInit = true;
        this.context = context;
        maskedPopup = new MaskedPopup((Activity) context, null);
        looper = new CheckPurchasedLooper(this);
        CommonLoginManager.getInstance().addLoginFinishListener(loginFinishedListener);
        if (isLoggedIn()) {
            loginFinishedListener.loginFinished();
        }
        checkLoopStatus();
        SolrarenSDKEvents.logSDKInfo("SDK_paymentInit", new SolrarenSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Keeps the last characterID given to either listener setter. A value that differs from the
     * other setter's is only logged, then replaces the stored one, which polling uses for its
     * server queries.
     */
    private void checkCharacterID(String characterID) {
        if (this.characterID != null && !this.characterID.equals(characterID)) {
            LogUtil.e("purchase", "characterID in SubscriptionItemUpdatedListener and UnconsumedItemUpdatedListener are not the same");
        }
        this.characterID = characterID;
    }

    /**
     * Drops any queued round and restarts from the 1000 ms interval. When logged in, the first
     * round runs immediately; otherwise waitingLoop defers the start to loginFinished. Nothing
     * happens unless a listener setter has marked the game as a client.
     */
    private void checkLoopStatus() {
        if (isClient) {
            if (looper != null) {
                looper.removeCallbacksAndMessages(null);
            }
            loopIntervalTime = 1000;
            if (isLoggedIn()) {
                LogUtil.d("purchase", "The SDK is logged in, query polling is turned on, and it is queried immediately.");
                if (StringUtil.isBlank(characterID)) {
                    CommonAccountManager accountManager = CommonAccountManager.getInstance(null);
                    CommonAccount commonAccount = accountManager.getCurrentAccount();
                    characterID = commonAccount.getGameAccountId();
                }
                looper.sendEmptyMessage(0);
            } else {
                LogUtil.d("purchase", "The SDK is not logged in, waiting for login to open query polling");
                waitingLoop = true;
            }
        }
    }

    /**
     * Clearing the subscription cache makes the next poll treat every returned subscription as
     * new, so the callback receives the full current list once. The setter itself does not start
     * polling.
     */
    public void setSubscriptionItemUpdatedListener(final String characterID, SolrarenSDKSubscriptionItemUpdatedCallback listener) {
        checkCharacterID(characterID);
        this.isClient = true;
        subscriptionItemUpdatedCallback = listener;
        listCachedSubscriptionPurchasedItems.clear();
        SolrarenSDKEvents.logSDKInfo("SDK_setSubscriptionItemUpdatedListener", new HashMap<String, String>() {
            {
                put("characterID", characterID);
            }
        }, new SolrarenSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Clearing the unconsumed cache makes the next poll see every unconsumed order as new, so the
     * callback then gets all unconsumed orders without a preference marker. The setter itself does
     * not start polling.
     */
    public void setUnconsumedItemUpdatedListener(final String characterID, SolrarenSDKUnconsumedItemUpdatedCallback listener) {
        checkCharacterID(characterID);
        this.isClient = true;
        unconsumedItemUpdatedCallback = listener;
        listCachedUnconsumedPurchasedItems.clear();
        SolrarenSDKEvents.logSDKInfo("SDK_setUnconsumedItemUpdatedListener", new HashMap<String, String>() {
            {
                put("characterID", characterID);
            }
        }, new SolrarenSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Stops polling and the record timer and detaches from login events. Caches, hasInit and the
     * game listeners are kept; waitToRecycle calls this before re-registering the login listener.
     */
    public void destroy() {
        CommonLoginManager.getInstance().removeLoginFinishListener(loginFinishedListener);
        if (looper != null) {
            looper.removeCallbacksAndMessages(null);
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Uses the 30 s cache window; the other overload's forceToRefresh bypasses it.
     */
    public void fetchAllPurchasedItems(String characterID, SolrarenSDKCallback<List<SolrarenSDKPurchasedItem>> listener) {
        fetchAllPurchasedItems(characterID, false, listener);
    }

    /**
     * When not logged in, the failure is delivered synchronously on the caller's thread, so
     * listener must be non-null there. Every other result arrives on the main thread.
     */
    public void fetchAllPurchasedItems(String characterID, boolean forceToRefresh, final SolrarenSDKCallback<List<SolrarenSDKPurchasedItem>> listener) {
        if (!isLoggedIn()) {
            listener.failure(SolrarenSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        CommonAccountManager accountManager = CommonAccountManager.getInstance(null);
        CommonAccount commonAccount = accountManager.getCurrentAccount();
        // The fetch time is stored on every call, including calls answered from the cache, so the
        // 30 s window restarts each time. Calls at 0 s, 20 s and 40 s reach the server only at 0
        // s. forceToRefresh bypasses the check.
        long lastFetchTime = System.currentTimeMillis();
        long timeDifferenceFromLastFetch = lastFetchTime - lastFetchAllPurchasedItemsTime;
        lastFetchAllPurchasedItemsTime = lastFetchTime;
        if (forceToRefresh || timeDifferenceFromLastFetch > INTERVAL) {
            // A blank characterID falls back to the current account's game account id here, before
            // getPurchasedItemsFromServer would fall back to the stored characterID.
            String tempCharacterID = StringUtil.isBlank(characterID) ? commonAccount.getGameAccountId() : characterID;
            getPurchasedItemsFromServer(tempCharacterID, listener, null);
        } else {
            LogUtil.d("purchase", "Pull purchased items from the cache");
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the cached list object itself. That list is filled by the last
                        // server fetch that had a consumable listener, and is empty before any
                        // such fetch.
                        listener.success(listCachedPurchasedItems);
                    }
                });
            }
            final String tempCharacterID = characterID;
            SolrarenSDKEvents.logSDKInfo("SDK_purchasedItemsReturnCache", new HashMap<String, String>() {
                {
                    put("characterID", tempCharacterID);
                }
            }, new SolrarenSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * Same throttle as fetchAllPurchasedItems, but with its own timestamp and no force option; the
     * not-logged-in failure is also delivered synchronously.
     */
    public void fetchAllPurchasedSubscriptionItems(String characterID, final SolrarenSDKCallback<List<SolrarenSDKSubscriptionItem>> listener) {
        if (!isLoggedIn()) {
            listener.failure(SolrarenSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        CommonAccountManager accountManager = CommonAccountManager.getInstance(null);
        CommonAccount commonAccount = accountManager.getCurrentAccount();
        long lastFetchTime = System.currentTimeMillis();
        long timeDifferenceFromLastFetch = lastFetchTime - lastFetchAllSubscriptionItemsTime;
        lastFetchAllSubscriptionItemsTime = lastFetchTime;
        if (timeDifferenceFromLastFetch > INTERVAL) {
            String tempCharacterID = StringUtil.isBlank(characterID) ? commonAccount.getGameAccountId() : characterID;
            getPurchasedItemsFromServer(tempCharacterID, null, listener);
        } else {
            LogUtil.d("purchase", "Pull subscription items from the cache");
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.success(listCachedSubscriptionItems);
                    }
                });
            }
            final String tempCharacterID = characterID;
            SolrarenSDKEvents.logSDKInfo("SDK_subscriptionItemsReturnCache", new HashMap<String, String>() {
                {
                    put("characterID", tempCharacterID);
                }
            }, new SolrarenSDKModuleInfo("sdk", "purchase"));
        }
    }

    public void fetchUnconsumedPurchasedItems(String characterID, SolrarenSDKCallback<List<SolrarenSDKPurchasedItem>> listener) {
        fetchUnconsumedPurchasedItems(characterID, false, listener);
    }

    /**
     * Unconsumed means getConsumeState() == 0. The filter runs on whatever fetchAllPurchasedItems
     * returns, cached or fresh. When logged in, a null listener still triggers the fetch and its
     * cache refresh.
     */
    public void fetchUnconsumedPurchasedItems(String characterID, boolean forceToRefresh, final SolrarenSDKCallback<List<SolrarenSDKPurchasedItem>> listener) {
        if (!isLoggedIn()) {
            listener.failure(SolrarenSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        fetchAllPurchasedItems(characterID, forceToRefresh, new SolrarenSDKCallback<List<SolrarenSDKPurchasedItem>>() {
            @Override
            public void success(List<SolrarenSDKPurchasedItem> purchasedItems) {
                if (listener != null) {
                    List<SolrarenSDKPurchasedItem> unconsumedItems = new ArrayList<>();
                    for (SolrarenSDKPurchasedItem item : purchasedItems) {
                        if (item.getConsumeState() == 0) {
                            unconsumedItems.add(item);
                        }
                    }
                    listener.success(unconsumedItems);
                }
            }

            @Override
            public void failure(SolrarenSDKError error) {
                if (listener != null) {
                    listener.failure(error);
                }
            }
        });
    }

    /**
     * Goes to the server when 30 s or more have passed since the previous call or the catalog is
     * empty; otherwise it answers from the cache on the main thread. As with the purchased-items
     * throttle, the timestamp is stored on every call. A null itemIDs asks for the whole catalog.
     */
    public void fetchPaymentItemDetails(final String[] itemIDs, final SolrarenSDKCallback<List<SolrarenSDKPaymentItemDetails>> listener) {
        long timeStamp = System.currentTimeMillis();
        long timeDifference = timeStamp - lastFetchPaymentItemDetailsTime;
        lastFetchPaymentItemDetailsTime = timeStamp;
        if (timeDifference >= INTERVAL || cachedPaymentItemMap.size() <= 0) {
            getPaymentItemFromServer(itemIDs, listener);
        } else {
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.success(paymentItemFilter(itemIDs));
                    }
                });
            }
            SolrarenSDKEvents.logSDKInfo("SDK_paymentItemDetailsFetchFrequently", new SolrarenSDKModuleInfo("sdk", "purchase"));
        }
        SolrarenSDKEvents.logSDKInfo("SDK_fetchPaymentItemDetailsCalled", new SolrarenSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Zeroes the three fetch timestamps so the next call of each fetch method goes to the server.
     * It does not touch the polling interval; resetLoopIntervalTime handles that.
     */
    public void resetLoopTime() {
        lastFetchPaymentItemDetailsTime = 0L;
        lastFetchAllPurchasedItemsTime = 0L;
        lastFetchAllSubscriptionItemsTime = 0L;
    }

    private void getPaymentItemFromServer(
            final String[] itemIDs,
            final SolrarenSDKCallback<List<SolrarenSDKPaymentItemDetails>> listener
    ) {
        LogUtil.d("purchase", "Pull the price list from the server");
        // Both callbacks count the latch down, so a payment waiting in realStartPay wakes whether
        // the fetch succeeded or failed. On failure the map keeps its previous contents.
        new CmdPurchaseGetCatalog().getCatalog(new CmdPurchaseGetCatalog.CmdGetCatalogListener() {
            @Override
            public void onSucceed(List<SolrarenSDKPaymentItemDetails> paymentItems) {
                LogUtil.i("purchase", "Get the price list success：" + paymentItems);
                SolrarenSDKEvents.logSDKInfo("SDK_getCatalogSuc", new SolrarenSDKModuleInfo("sdk", "purchase"));
                // The map is replaced wholesale under a class-level lock, so items missing from
                // the new catalog disappear. The latch is released only after the map is filled,
                // so a woken payment sees the new entries.
                synchronized (SolrarenSDKPaymentManager.class) {
                    cachedPaymentItemMap.clear();
                    for (SolrarenSDKPaymentItemDetails details : paymentItems) {
                        cachedPaymentItemMap.put(details.getItemID(), details);
                    }
                    priceFetchedLatch.countDown();
                    if (listener != null) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.success(SDKPurchaseDelegate.this.paymentItemFilter(itemIDs));
                            }
                        });
                    }
                }
            }

            @Override
            public void onFail(final SolrarenSDKError error) {
                LogUtil.e("purchase", "Get the price list failed:" + error);
                SolrarenSDKEvents.logSDKError("SDK_getCatalogFail", new HashMap<String, String[]>() {
                    {
                        put("itemIDs", itemIDs);
                    }
                }, error, new SolrarenSDKModuleInfo("sdk", "purchase"));
                priceFetchedLatch.countDown();
                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.failure(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns matches in the order of itemIDs and skips IDs not in the catalog: for ["a", "x"]
     * with only "a" cached, the result is [a]. A null array returns a new list of every cached
     * item; an empty array returns an empty list.
     */
    private List<SolrarenSDKPaymentItemDetails> paymentItemFilter(String[] itemIDs) {
        if (itemIDs != null) {
            List<SolrarenSDKPaymentItemDetails> filteredItems = new ArrayList<>();
            for (String itemID : itemIDs) {
                SolrarenSDKPaymentItemDetails details = cachedPaymentItemMap.get(itemID);
                if (details != null) {
                    filteredItems.add(details);
                }
            }
            return filteredItems;
        }
        return new ArrayList<>(cachedPaymentItemMap.values());
    }

    /**
     * One request reports consumables and subscriptions through separate callbacks. Each cache
     * list is replaced only when its listener is non-null, on the main thread just before that
     * listener is called, so the cached list matches the callback argument. A failure goes to both
     * listeners.
     */
    private void getPurchasedItemsFromServer(
            final String characterID,
            final SolrarenSDKCallback<List<SolrarenSDKPurchasedItem>> listener,
            final SolrarenSDKCallback<List<SolrarenSDKSubscriptionItem>> listener2
    ) {
        LogUtil.d("purchase", "Pull purchased items from the server");
        // A blank argument falls back to the characterID stored from the listener setters or from
        // the current account.
        String tempCharacterID = StringUtil.isBlank(characterID) ? this.characterID : characterID;
        new CmdGetPurchasedItems().getPurchasedItems(tempCharacterID, new CmdGetPurchasedItems.CmdGetPurchasedItemsListener() {
            @Override
            public void onConsumableSuc(List<SolrarenSDKPurchasedItem> purchasedItems) {
                SolrarenSDKEvents.logSDKInfo("SDK_getPurchasedItems_onConsumableSuc", new SolrarenSDKModuleInfo("sdk", "purchase"));
                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listCachedPurchasedItems.clear();
                            listCachedPurchasedItems.addAll(purchasedItems);
                            listener.success(purchasedItems);
                        }
                    });
                }
            }

            @Override
            public void onSubscriptionSuc(List<SolrarenSDKSubscriptionItem> subscriptionItems) {
                SolrarenSDKEvents.logSDKInfo("SDK_getPurchasedItems_onSubscriptionSuc", new SolrarenSDKModuleInfo("sdk", "purchase"));
                if (listener2 != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listCachedSubscriptionItems.clear();
                            listCachedSubscriptionItems.addAll(subscriptionItems);
                            listener2.success(subscriptionItems);
                        }
                    });
                }
            }

            @Override
            public void onFail(final SolrarenSDKError error) {
                SolrarenSDKEvents.logSDKError("SDK_getPurchasedItemsFail", new HashMap<String, String>() {
                    {
                        put("characterID", StringUtil.isBlank(characterID) ? SDKPurchaseDelegate.this.characterID : characterID);
                    }
                }, error, new SolrarenSDKModuleInfo("sdk", "purchase"));
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.failure(error);
                        }
                        if (listener2 != null) {
                            listener2.failure(error);
                        }
                    }
                });
            }
        });
    }

    public void consumePurchase(final String sdkOrderID) {
        consumePurchase(sdkOrderID, null);
    }

    /**
     * Returns without calling listener when not logged in.
     */
    public void consumePurchase(String sdkOrderID, final SolrarenSDKPaymentManager.OnConsumePurchaseListener listener) {
        if (!isLoggedIn()) {
            return;
        }
        //sdk主动消耗，需要用到该值记录未消耗成功的订单，此时orderId为sdkOrderID
        PreferencesUtil.putString(context, sdkOrderID, sdkOrderID);
        // On failure the preference marker stays. loginFinished later retries the order, and
        // polling keeps it out of the unconsumed callback.
        new CmdConsumePurchased().consumePurchased(sdkOrderID, new CmdConsumePurchased.CmdConsumePurchasedListener() {
            @Override
            public void onSucceed() {
                SolrarenSDKEvents.logSDKInfo("SDK_consumePurchasedSuc", new HashMap<String, String>() {
                    {
                        put("sdkOrderId", sdkOrderID);
                    }
                }, new SolrarenSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("purchase", "SDK consumed success");
                // Removing the marker stops loginFinished from retrying the order. It also lets
                // polling report the order again if the server still lists it as unconsumed.
                PreferencesUtil.removeKey(context, sdkOrderID);
                if (listener != null) {
                    listener.onSuccess(sdkOrderID);
                }
                // Refreshes the unconsumed map from the server after success so polling compares
                // against current data. Passing a consumable listener also replaces
                // listCachedPurchasedItems; a failed refresh leaves both unchanged.
                getPurchasedItemsFromServer(null, new SolrarenSDKCallback<List<SolrarenSDKPurchasedItem>>() {
                    @Override
                    public void failure(SolrarenSDKError error) {

                    }

                    @Override
                    public void success(List<SolrarenSDKPurchasedItem> purchasedItems) {
                        LogUtil.d("purchase", "Update unconsumed item cache success");
                        updateUnconsumedPurchasedItemsCache(purchasedItems);
                    }
                }, null);
            }

            @Override
            public void onFail(final SolrarenSDKError error) {
                SolrarenSDKEvents.logSDKError("SDK_consumePurchasedFail", new HashMap<String, String>() {
                    {
                        put("sdkOrderId", sdkOrderID);
                    }
                }, error, new SolrarenSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("purchase", "SDK consumed fail：" + error.toString());
                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        });
        // Logged on every logged-in call, independent of the request's outcome.
        SolrarenSDKEvents.logSDKInfo("SDK_willConsumePurchasedItem", new HashMap<String, String>() {
            {
                put("sdkOrderId", sdkOrderID);
            }
        }, new SolrarenSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Fetches payment records and logs a purchase event for each one: content type consume for
     * type 1 and subs otherwise, USD as currency, and the record's USD amount as both price and
     * value. Integer.parseInt throws NumberFormatException on a non-numeric type. Failures are
     * ignored; webPayFinish calls this five times.
     */
    private void checkPaymentRecord() {
        new CmdPaymentRecord().getList(new CmdPaymentRecord.PaymentParamsListener() {
            @Override
            public void onSucceed(List<SolrarenSDKPaymentItemDetails> paymentParams) {
                for (SolrarenSDKPaymentItemDetails paymentDetails : paymentParams) {
                    LogUtil.i("PaymentRecord ========");
                    Map<String, Object> params = new HashMap<>();
                    String content_type;
                    if (Integer.parseInt(paymentDetails.getType()) == 1) {
                        content_type = "consume";
                    } else {
                        content_type = "subs";
                    }
                    params.put("content_type", content_type);
                    params.put("content_id", paymentDetails.getItemID());
                    params.put("content", paymentDetails.getDisplayName());
                    params.put("currency", "USD");
                    params.put("quantity", paymentDetails.getQuantity());
                    params.put("price", paymentDetails.getUsd());
                    params.put("order_id", String.valueOf(paymentDetails.getOrderId()));
                    params.put("value", paymentDetails.getUsd());
                    params.put("paymentMethod", paymentDetails.getPaymentMethod());
                    JSONObject advData = HMHelper.getInstance().getAdvDataJson(HMHelper.getInstance().hmAdvDataRead());
                    if (advData.length() > 0) {
                        params.put("advData", advData);
                    }
                    // Setting the flag before sendPurchaseEvent decides who clears it. If the
                    // bind-email dialog is already closed, sendPurchaseEvent passes true and
                    // clears it; otherwise it stays set until processFbBindEmailUIDismiss logs the
                    // purchase through HMHelper and clears it.
                    isNeedLogPurchaseEvent = true;
                    sendPurchaseEvent(params);

                    // first_pay key :current uid
                    String currentUid = SolrarenSDKAccessToken.currentAccessToken().getUid();
                    // first_pay is logged once per uid on this device, because a boolean
                    // preference keyed by the uid records that it was sent. Every record of every
                    // check reaches this test, but only the first finds the key unset.
                    if (!PreferencesUtil.getBoolean(ApplicationContextHolder.get(), currentUid)) {
                        SolrarenSDKEvents.logCustomEvent("first_pay", null);
                        PreferencesUtil.putBoolean(ApplicationContextHolder.get(), currentUid, true);
                    }
                }
            }

            @Override
            public void onFail(SolrarenSDKError error) {
            }
        });
    }

    /**
     * Returns the string "null", not a null reference, for an itemID missing from the catalog.
     */
    public String getItemDisplayName(String itemID) {
        SolrarenSDKPaymentItemDetails itemDetails = cachedPaymentItemMap.get(itemID);
        return itemDetails != null ? itemDetails.getDisplayName() : "null";
    }

    /**
     * Returns the live concurrent map, so callers see later catalog replacements and can change
     * the cache.
     */
    public Map<String, SolrarenSDKPaymentItemDetails> getCachedPaymentItemMap() {
        return cachedPaymentItemMap;
    }

    //等待商品列表拉取后发起支付
    private void realStartPay(
            final Activity activity,
            final SolrarenSDKPaymentInfo paymentInfo,
            final InnerSDKPaymentCallback listener
    ) {
        // Runs on a background thread because it blocks on priceFetchedLatch. The latch starts at
        // one and is counted down by the first catalog fetch to finish, so after that await
        // returns at once until a retry installs a new latch. An interrupt is only printed, and
        // the checks continue with whatever the map holds.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    //阻塞等待商品列表的获取
                    priceFetchedLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Retry cap. The first empty-map attempt raises the count to 1 and the second to
                // 2, and the third attempt fails with 10051. That gives at most three waits on the
                // latch and two refetches. The counter returns to zero here and once the catalog
                // is found.
                if (curPaymentRetryTimes.get() >= MAX_PAYMENT_RETRY_TIMES) {
                    LogUtil.e("purchase", "start payment retry times failed");
                    curPaymentRetryTimes.set(0);
                    maskedPopup.dismiss();
                    listener.paymentFailed(paymentInfo, SolrarenSDKError.newBuilder(10051)
                            .setErrorDomain("SDKErrorDomainSDKClient").setClientMessage("The product list cannot be fetched").build());
                    return;
                }

                // An empty map after the wait means the last fetch failed or returned nothing. A
                // new latch is installed before the refetch so the re-entered startPayment blocks
                // until that fetch ends. The empty map makes fetchPaymentItemDetails bypass its
                // throttle, and startPayment shows the popup again, resets the event flags and
                // calls this method anew.
                if (cachedPaymentItemMap.size() == 0) {
                    LogUtil.e("purchase", "cachedPaymentItem is null, retry...");
                    priceFetchedLatch = new CountDownLatch(1);
                    fetchPaymentItemDetails(null, null);
                    curPaymentRetryTimes.incrementAndGet();
                    startPayment(activity, paymentInfo, listener);
                    return;
                }
                curPaymentRetryTimes.set(0);

                // An itemID absent from a non-empty catalog fails at once with 10051, without
                // refetching.
                if (!cachedPaymentItemMap.containsKey(paymentInfo.getItemID())) {
                    maskedPopup.dismiss();
                    listener.paymentFailed(paymentInfo,
                            SolrarenSDKError.newBuilder(10051)
                                    .setClientMessage("item id illegal!")
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build());
                    return;
                }
                // Price and currency are copied from the catalog into paymentInfo, overriding
                // anything the caller set, so later events and the payment list see catalog
                // values.
                SolrarenSDKPaymentItemDetails details = cachedPaymentItemMap.get(paymentInfo.getItemID());
                if (details != null) {
                    paymentInfo.setPrice(String.valueOf(details.getPrice()));
                    paymentInfo.setCurrency(details.getCurrency());
                }
                maskedPopup.dismiss();
                final SolrarenSDKPaymentItemDetails selectedItemDetails = cachedPaymentItemMap.get(paymentInfo.getItemID());
                // For a region containing "jp" that is not a CN game, payment waits for the limit
                // popup to be dismissed. The launch happens only if the uid-specific preference
                // key exists and the item price passes the limit rule. A missing key returns with
                // no callback to listener, and a failed rule shows the reminder popup instead.
                // SDK_startPaymentCalled is logged only on this path.
                if (SolrarenSDKCore.getInstance().getRegion().toLowerCase().contains("jp") && !AppUtils.isCNGame(activity)) {//日服&&外服显示强弹窗提示充值限额，国服不需要
                    PopupManager.getInstance().showJPRechargeLimitPopup(activity, new BasePopup.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            String currentUid = SolrarenSDKAccessToken.currentAccessToken().getUid();
                            String show = currentUid + "_isShowJPRechargeLimitPopup";
                            if (!PreferencesUtil.containsKey(ApplicationContextHolder.get(), show)) {
                                return;
                            }
                            boolean checkedRechargeLimitRule = RechargeLimitManager.getJPRechargeLimitRule().checkLimitRule(selectedItemDetails.getPrice());
                            if (checkedRechargeLimitRule) {
                                launchPaymentUI(activity, selectedItemDetails, paymentInfo, listener);
                            } else {
                                PopupManager.getInstance().showRechargeLimitReminderPopup(activity);
                            }
                        }
                    });
                    SolrarenSDKEvents.logSDKInfo("SDK_startPaymentCalled", new HashMap<String, String>() {
                        {
                            put("itemID", paymentInfo.getItemID());
                            put("cpOrderId", paymentInfo.getCpOrderID());
                            put("price", paymentInfo.getPrice());
                            put("currency", paymentInfo.getCurrency());
                            put("characterName", paymentInfo.getCharacterName());
                            put("characterID", paymentInfo.getCharacterID());
                            put("serverName", paymentInfo.getServerName());
                            put("serverID", paymentInfo.getServerID());
                        }
                    }, new SolrarenSDKModuleInfo("sdk", "purchase"));
                    return;
                }

                launchPaymentUI(activity, selectedItemDetails, paymentInfo, listener);
            }
        });

    }

    /**
     * Shows the payment-method list for the chosen item. A list-load failure and a cancel both
     * reach listener.paymentFailed with the list's error; choosing a method builds the store
     * request and hands it to the matching pay manager.
     */
    private void launchPaymentUI(
            final Activity activity,
            final SolrarenSDKPaymentItemDetails selectedItemDetails,
            final SolrarenSDKPaymentInfo paymentInfo,
            final InnerSDKPaymentCallback listener
    ) {
        PaymentListManager.getInstance().showPaymentListUI(activity, selectedItemDetails, paymentInfo, new PaymentListManager.PaymentListAction() {
            @Override
            public void getPaymentList(boolean isSuccess, SolrarenSDKError sdkError) {
                if (isSuccess) {
                    LogUtil.d("purchase", "Get payment list success");
                } else {
                    if (listener != null) {
                        listener.paymentFailed(paymentInfo, sdkError);
                    }
                }
            }

            @Override
            public void onCancel(SolrarenSDKError sdkError) {//取消充值事件处理
                if (listener != null) {
                    listener.paymentFailed(paymentInfo, sdkError);
                }
            }

            @Override
            public void onItemClick(String orderId, SolrarenSDKPaymentMethods paymentMethods) {
                // The order id from the list becomes paymentInfo's sdkOrderID and the request's
                // order id. The method's storeItemId replaces the catalog itemID when it is not
                // blank.
                paymentInfo.setSdkOrderID(orderId);
                String storeItemId = paymentMethods.getStoreItemId();
                SolrarenPayInfo paymentParams = new SolrarenPayInfo(StringUtil.isBlank(storeItemId) ? paymentInfo.getItemID() : storeItemId, orderId, paymentMethods.getPayload(),
                        String.valueOf(paymentMethods.getPrice()),
                        paymentMethods.getCurrency(),
                        paymentInfo.getRegion(),
                        paymentMethods.getWebViewMode(),
                        paymentMethods.getType()
                );
                LogUtil.d("purchase", "start payment onItemClick---" + paymentParams);
                LogUtil.d("purchase", "当前选择的支付类型:" + paymentMethods.getType());
                // Stored so getPayType reports the last chosen method, even if launchPaymentNative
                // later returns early.
                mPayType = paymentMethods.getType();
                BasePayManager payManager = null;

                String type = paymentMethods.getType();
                // Unknown types fall to a default that still picks a web manager: CN games get
                // ChnH5PayManager and others WebPayManager.
                switch (type) {
                    case "WEB_WECHAT_PAY":
                    case "WEB_ALI_PAY":
                    case "CITECU_H5_PAY":
                        LogUtil.d("purchase", "Check chn h5 pay");
                        payManager = ChnH5PayManager.getInstance();
                        break;
                    case "MYKET_PAY":
                        payManager = MyketPayManager.getInstance();
                        break;
                    case "CATAPPULT_SDK_PAY":
                        payManager = CataPPlutManager.getInstance();
                        break;
                    case "NUTAKU_PAY":
                        payManager = NutakuPayManager.getInstance();
                        break;
                    case "MOCK_PAY":
                        payManager = MockPayManager.getInstance();
                        break;
                    case "GOOGLE_PLAY_STORE":
                        LogUtil.d("purchase", "Check google pay");
                        payManager = GooglePayManager.getInstance();
                        break;
                    case "OPPO_PAY":
                        LogUtil.d("purchase", "Check oppo pay");
                        payManager = OppoPayManager.getInstance();
                        break;
                    case "VIVO_PAY":
                        LogUtil.d("purchase", "Check vivo pay");
                        payManager = VivoPayManager.getInstance();
                        break;
                    case "LD_PAY":
                        payManager = LDSDKPayManager.getInstance();
                        break;
                    case "EPOINT_PAY":
                        payManager = EpointPayManager.getInstance();
                        break;
                    case "BAZAAR_PAY":
                        payManager = BazzarPayManager.getInstance(context);
                        break;
                    case "QIANGUO":
                        payManager = QianGuoPayment.getInstance();
                        break;
                    case "WECHAT_PAY":
                        LogUtil.d("purchase", "Check wechat pay");
                        payManager = WeChatPayManager.getInstance();
                        break;
                    case "ALI_PAY":
                        LogUtil.d("purchase", "Check ali pay");
                        payManager = AliPayManager.getInstance();
                        break;
                    case "GARVEVIO":
                        payManager = GarveVioPayManager.getInstance();
                        break;
                    case "ONE_STORE":
                        payManager = OneStorePayManager.getInstance();
                        break;
                    // This type goes to the market-group manager when the app is in a market-group
                    // channel, otherwise to HmsPayManager.
                    case "HUAWEI_IAP":
                        if (AppUtils.isMarketGroupChannel()) {
                            payManager = MarketGroupPayManager.getInstance();
                        } else {
                            payManager = HmsPayManager.getInstance();
                        }
                        break;
                    default:
                        if (AppUtils.isCNGame(context)) {
                            payManager = ChnH5PayManager.getInstance();
                        } else {
                            payManager = WebPayManager.getInstance();
                        }
                        break;
                }

                if (payManager != null) {
                    launchPaymentNative(activity, payManager, mPayType, paymentParams, paymentInfo, listener, selectedItemDetails);
                } else {
                    listener.paymentFailed(paymentInfo, SolrarenSDKError.newBuilder(10076)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .setDomainMessage(String.format("sdk does not support %s payment method", paymentMethods.getType()))
                            .build());
                    return;
                }

                // addToPayment is logged after launchPaymentNative returns, including when that
                // call returned early because a payment was already running. It uses value 0.0
                // where launchPaymentNative's purchase params use the USD price, and content_id
                // "00" when the item has no ID.
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("content_type", selectedItemDetails.getType().equals("1") ? "consume" : "subs");
                eventParams.put("content_id", StringUtil.isBlank(selectedItemDetails.getItemID()) ? "00" : selectedItemDetails.getItemID());
                eventParams.put("content", selectedItemDetails.getDisplayName());
                eventParams.put("currency", "USD");
                eventParams.put("quantity", 1);
                eventParams.put("price", selectedItemDetails.getUsd());
                eventParams.put("value", 0.0);
                eventParams.put("order_id", orderId);
                JSONObject advData = HMHelper.getInstance().getAdvDataJson(HMHelper.getInstance().hmAdvDataRead());
                if (advData.length() > 0) {
                    eventParams.put("advData", advData);
                }
                SolrarenSDKEvents.logCustomEvent("addToPayment", eventParams);

            }

        });
    }

    /**
     * Builds the purchase-event parameters that travel with PaymentStartCallback, then starts the
     * store payment. Content type is consume only for catalog type "1". cpOrderID here holds the
     * SDK order id taken from the request.
     */
    private void launchPaymentNative(
            final Activity activity,
            BasePayManager payManager,
            String payType,
            SolrarenPayInfo params,
            final SolrarenSDKPaymentInfo paymentInfo,
            final InnerSDKPaymentCallback listener,
            final SolrarenSDKPaymentItemDetails selectedItemDetails
    ) {

        String cpOrderID = params.getSdkOrderId();
        boolean isConsumable = selectedItemDetails.getType().equals("1");

        Map<String, Object> params_ = new HashMap<>();
        params_.put("content_type", isConsumable ? "consume" : "subs");
        params_.put("content_id", StringUtil.isBlank(selectedItemDetails.getItemID()) ? "00" : selectedItemDetails.getItemID());
        params_.put("content", selectedItemDetails.getDisplayName());
        params_.put("currency", "USD");
        params_.put("quantity", 1);
        params_.put("price", selectedItemDetails.getUsd());
        params_.put("order_id", cpOrderID);
        params_.put("value", selectedItemDetails.getUsd());
        params_.put("paymentMethod", payType);
        JSONObject advData = HMHelper.getInstance().getAdvDataJson(HMHelper.getInstance().hmAdvDataRead());
        if (advData.length() > 0) {
            params_.put("advData", advData);
        }
        // The payment info is set on the manager before the isPaying check, so an ignored second
        // launch still replaces it.
        payManager.setSDKPaymentInfo(paymentInfo);

        // A launch while isPaying is set returns with no callback to listener and no popup. In
        // this class the flag is cleared only through setPaying.
        if (isPaying) {
            return;
        }
        isPaying = true;
        // The popup that realStartPay dismissed is shown again for the duration of the store
        // payment.
        maskedPopup.show();

        payManager.startPay(context, params, isConsumable, new PaymentStartCallback(SDKPurchaseDelegate.this, selectedItemDetails, listener, paymentInfo, activity, params_, payType));
    }

    /**
     * Called when a web payment ends. It cancels mHandler work, including a pending end of
     * frequent polling, before startFrequentlyLoop posts a new one. It then asks for the
     * bind-email UI through EventBus and checks payment records five times: at 0, 30, 60, 90 and
     * 120 s.
     */
    public void webPayFinish(Activity activity,
                             final Map<String, Object> params
    ) {
        mHandler.removeCallbacksAndMessages(null);
        startFrequentlyLoop();
        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAY_BIND_FACEBOOK_EMAIL_UI, new SDKEventBusActivity(activity, new SDKUIDismissListener() {
            @Override
            public void onDismiss(String result) {
                processFbBindEmailUIDismiss(result, params, activity);
            }
        })));

        final int[] index = {0};
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // index is a one-element array so the anonymous Runnable can increment it. The
                // check runs before rescheduling, so the run that raises index to 5 is the last.
                index[0]++;
                checkPaymentRecord();
                if (index[0] < 5) {
                    mHandler.postDelayed(this, INTERVAL);
                }
            }
        };

        mHandler.post(runnable);
    }

    /**
     * The third argument is true only when a record set isNeedLogPurchaseEvent and the bind-email
     * dialog has been closed. In that case the flag is cleared so processFbBindEmailUIDismiss
     * cannot log the same purchase again.
     */
    private void sendPurchaseEvent(Map<String, Object> params) {
        SolrarenSDKEvents.logCustomEvent("purchase", params, isNeedLogPurchaseEvent && isCloseFbEmailDialog);
        if (isNeedLogPurchaseEvent && isCloseFbEmailDialog) {
            isNeedLogPurchaseEvent = false;
        }
    }

    /**
     * A login ends on a network thread; the store SDKs are started on the main thread.
     */
    private void initOnMainThread(final BasePayManager manager, final BasePayManager.OnPayResultInternalListener listener) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                manager.paymentInit(context, listener);
            }
        });
    }

    /**
     * The only method in this class that clears isPaying; launchPaymentNative sets it.
     */
    public void setPaying(boolean paying) {
        isPaying = paying;
    }

    /**
     * Returns "Unknow" until a payment method has been chosen in the list.
     */
    public String getPayType() {
        return mPayType == null ? "Unknow" : mPayType;
    }

    /**
     * Marks the dialog closed first, so later records are logged directly through
     * sendPurchaseEvent. A cancel result logs a pending purchase to HMHelper at once; a success
     * result waits for the HM info upload to complete and then logs it. Any other result leaves
     * the pending flag for sendPurchaseEvent.
     */
    private void processFbBindEmailUIDismiss(String result, final Map<String, Object> params, Activity activity) {
        isCloseFbEmailDialog = true;
        PaymentGuideManager.getInstance().showPaymentFinishGuidePopup(activity);
        if ("cancel".equals(result)) {//user closed the bind email ui
            if (isNeedLogPurchaseEvent) {
                HMHelper.getInstance().logHm(ApplicationContextHolder.get(), "purchase", params);
                isNeedLogPurchaseEvent = false;
            }
        } else if ("success".equals(result)) {//user bind email successfully
            SolrarenSDKLoginManager.getInstance().sendOnlyUpdateHmInfo(new HMHelper.OnUploadListener() {
                @Override
                public void onComplete() {
                    if (isNeedLogPurchaseEvent) {
                        HMHelper.getInstance().logHm(ApplicationContextHolder.get(), "purchase", params);
                        isNeedLogPurchaseEvent = false;
                    }
                }
            });
        }
    }

    /**
     * For client games only, polling runs every 3 s for one minute and then returns to the growing
     * interval. Example: the first round runs at once with interval 0, and its success sets 3000
     * ms. After 60 s, the next update adds 15000 to 3000, giving 18000 ms.
     */
    public void startFrequentlyLoop() {
        if (isClient) {
            isFrequentlyLoop = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("purchase", "1分钟频繁轮询时间到，恢复正常15秒增值轮询");
                    isFrequentlyLoop = false;
                }
            }, 60000);
            // Zero makes the next round run immediately; updateLoopIntervalTime sets the 3000 ms
            // value once that round succeeds.
            loopIntervalTime = 0;
            looper.removeCallbacksAndMessages(null);
            looper.sendEmptyMessageDelayed(0, loopIntervalTime);
        }
    }

    /**
     * Called once per successful round. In frequent mode it pins 3000 ms; otherwise it adds 15000
     * ms up to a cap of 180000 ms. From the 1000 ms start the sequence is 16000, 31000, 46000 and
     * so on. It reaches 166000 after eleven rounds and hits the cap on the twelfth, since 181000
     * exceeds it.
     */
    private void updateLoopIntervalTime() {
        if (isFrequentlyLoop) {
            LogUtil.d("purchase", "轮询时间3秒");
            loopIntervalTime = 3000;
        } else {
            LogUtil.d("purchase", "轮询时间增加15秒");
            int INCREASE_INTERVAL = 15000;
            loopIntervalTime += INCREASE_INTERVAL;
            if (loopIntervalTime > 180000) {
                loopIntervalTime = 180000;
            }
        }
    }

    /**
     * Rebuilds the unconsumed map from a full purchased list, keeping only orders with consume
     * state 0; a null list leaves the map unchanged. Orders dropped here count as new if a later
     * poll lists them as unconsumed again.
     */
    private void updateUnconsumedPurchasedItemsCache(List<SolrarenSDKPurchasedItem> purchasedItems) {
        if (purchasedItems == null) {
            return;
        }
        listCachedUnconsumedPurchasedItems.clear();
        for (SolrarenSDKPurchasedItem item : purchasedItems) {
            //未被消耗商品
            if (item.getConsumeState() == 0) {
                listCachedUnconsumedPurchasedItems.put(item.getSdkOrderID(), item);
            }
        }
    }

    /**
     * Called after business code 104 from store init or subscription restore. The interval drops
     * to 1000 ms even for non-client games, but the queue is restarted only for clients.
     */
    public void resetLoopIntervalTime() {
        loopIntervalTime = 1000;
        if (isClient) {
            //重新开始轮询
            looper.removeCallbacksAndMessages(null);
            looper.sendEmptyMessageDelayed(0, loopIntervalTime);
        }
    }

    /**
     * Fails with 10049 both when purchases are disabled by config and when no account is logged
     * in. Only three distributor values select a store manager, and only the DUAOS prefix is
     * aliased. For any other distributor the method returns without calling listener.
     */
    public void restoreSubscription(final RestoreSubscriptionListener listener) {
        if (SubSDKConfigManager.getInstance().getBooleanConfig("disable_purchase", false, context) || !isLoggedIn()) {
            if (listener != null) {
                listener.restoreFailed(SolrarenSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn")
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        String distributor = SubSDKConfigManager.getInstance().getFinalDistributor(context);
        String[] split = distributor.split("\\d+");
        String tmp = split.length > 0 ? split[0] : "";
        if (tmp.equals("DUAOS")) {
            distributor = "GOOGLE_PLAY";
        }
        BasePayManager manager = null;
        switch (distributor) {
            case "OVERSEA_HUAWEI":
                manager = HmsPayManager.getInstance();
                break;
            case "OVERSEA_ONESTORE":
                manager = OneStorePayManager.getInstance();
                break;
            case "GOOGLE_PLAY":
                manager = GooglePayManager.getInstance();
                break;
            default:
                break;
        }
        if (manager != null) {
            manager.restoreSubscription(context, new BasePayManager.OnPayResultInternalListener() {
                @Override
                public void onSuccess(int businessCode, String message) {
                    // Success is reported, and polling restarted at 1000 ms, only for business
                    // code 104 and only when a listener was given; other success codes produce no
                    // callback.
                    if (businessCode == 104) {
                        if (listener != null) {
                            listener.restoreSuccess();
                            //订阅恢复时也需要重置轮询时间
                            LogUtil.d("purchase", "订阅恢复成功---重置轮询时间");
                            SDKPurchaseDelegate.this.resetLoopIntervalTime();
                        }
                    }
                }

                @Override
                public void onFail(int businessCode, SolrarenSDKError error, String cpOrderId) {
                    if (listener != null) {
                        listener.restoreFailed(error);
                    }
                }
            });
        }
    }

    /**
     * Logged in means the account manager currently holds an account.
     */
    public boolean isLoggedIn() {
        CommonAccountManager accountManager = CommonAccountManager.getInstance(null);
        CommonAccount commonAccount = accountManager.getCurrentAccount();
        return commonAccount != null;
    }

    /**
     * Reached when polling gets domain code 5006. It stops polling and the record timer through
     * destroy, then re-registers the login listener with waitingLoop set, so the next login
     * restarts polling from loginFinished. The waitingLoop check keeps the two list callbacks of
     * one failing round from doing this twice.
     */
    public void waitToRecycle() {
        if (waitingLoop) {
            return;
        }
        destroy();
        waitingLoop = true;
        CommonLoginManager.getInstance().addLoginFinishListener(loginFinishedListener);
    }

    /**
     * Public entry for a payment. Disabled purchases fail with 10051 and a missing login with
     * 10049, both before any UI; a blank itemID throws IllegalArgumentException. A missing
     * characterID is filled from the current account, and a missing region from the first locale's
     * country code.
     */
    public void startPayment(
            final Activity activity,
            SolrarenSDKPaymentInfo paymentInfo,
            InnerSDKPaymentCallback listener
    ) {
        LogUtil.d("purchase", "startPayment:" + paymentInfo);
        if (SubSDKConfigManager.getInstance().getBooleanConfig("disable_purchase", false, context)) {
            if (listener != null) {
                listener.paymentFailed(paymentInfo, SolrarenSDKError.newBuilder(10051)
                        .setClientMessage("SDKNotAllowedPayment")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        if (!isLoggedIn()) {
            listener.paymentFailed(paymentInfo, SolrarenSDKError.newBuilder(10049)
                    .setClientMessage("SDKIsNotLoggedIn")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        if (StringUtil.isBlank(paymentInfo.getItemID())) {
            throw new IllegalArgumentException("SolrarenSDKPaymentInfo.itemID must be set");
        }
        if (StringUtil.isBlank(paymentInfo.getCharacterID())) {
            CommonAccountManager accountManager = CommonAccountManager.getInstance(null);
            CommonAccount commonAccount = accountManager.getCurrentAccount();
            paymentInfo.setCharacterID(commonAccount.getGameAccountId());
        }
        if (StringUtil.isBlank(paymentInfo.getRegion())) {
            paymentInfo.setRegion(context.getResources().getConfiguration().getLocales().get(0).getCountry());
        }

        LogUtil.d("purchase", "start payment info:" + paymentInfo);
        // The popup stays up while realStartPay waits for the catalog; realStartPay dismisses it
        // before it reports a failure or shows further UI.
        maskedPopup.show();
        // Both event flags are reset for each payment, so record or dialog state from an earlier
        // payment does not carry into this payment's purchase logging.
        isNeedLogPurchaseEvent = false;
        isCloseFbEmailDialog = false;
        realStartPay(activity, paymentInfo, listener);
    }
}
