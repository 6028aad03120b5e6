/*
 * Runs one HMS payment session on an Activity. onActivityCreate sets up HmsPayCore, and a
 * successful setup queries all owned unconsumed purchases; that result decides the rest. Restore
 * mode (second constructor) re-validates subscription receipts. Init mode validates each pending
 * receipt on the server and consumes in-app ones, counting index against allNotConsumePurchaseSize
 * to decide when to exit the UI. Purchase mode checks the item in the catalogue, validates and
 * consumes any leftover copy first, then fetches payment parameters, launches the purchase flow,
 * and validates and consumes its result.
 */
package com.solraren.sdk.purchase.hms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.valderia.core.utils.LogUtil;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.SolrarenSDKModuleInfo;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.commond.task.CmdValidateHmsPayReceipt;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager.OnPayResultInternalListener;
import com.solraren.sdk.purchase.func.BasePayManager.OnRestoreSubsResultListener;
import com.solraren.sdk.purchase.func.PaymentAction;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;
import com.solraren.sdk.purchase.hms.HmsPayCore.HmsPayBean;
import com.solraren.sdk.purchase.hms.HmsPayCore.OnConsumeFinishedListener;
import com.solraren.sdk.purchase.hms.HmsPayCore.OnLaunchPurchaseFinishedListener;
import com.solraren.sdk.purchase.hms.HmsPayCore.OnQueryPurchaseFinishedListener;
import com.solraren.sdk.purchase.hms.HmsPayCore.OnQuerySkuDetailsFinishedListener;
import com.solraren.sdk.purchase.hms.HmsPayCore.OnSetupListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * HMS payment
 *
 */
public class HmsNativePayment implements PaymentAction {
    /**
     * Set in onActivityCreate. consumePurchased and onPaymentParamsFetch pass it to their calls,
     * so they must not run before that.
     */
    private Activity activity;
    /**
     * Null in restore mode, which is why the consume and consume-request log entries read it
     * through a null check.
     */
    private SolrarenPayInfo info;
    private boolean isInApp;
    /**
     * True for runs that only settle pending receipts (init and restore), false for a user
     * purchase. It changes how validation, consumption and failures end the session.
     */
    private final boolean isFromInit;
    /**
     * Built in onActivityCreate. buyInventory and consumePurchased check it for null before use.
     */
    private HmsPayCore hmsPayCore;

    /**
     * Whether a new purchase waits until an unconsumed InApp item has been consumed
     */
    private boolean isWaitingToBuy;

    /**
     * Terminal paths (failures, cancel, last validation or consumption) call its exit().
     */
    private final PaymentUIAction uiAction;
    /**
     * Gets numeric result codes: 100 setup or purchase-query failure, 101 parameter fetch failure,
     * 102 launch failure, 103 validation failure, 104 validation success, 105 cancel, 106
     * consumed, 110 purchase flow returned, 207 catalogue query problems. Null in restore mode.
     */
    private OnPayResultInternalListener listener;
    /**
     * Set only by the restore constructor and called only when returnSubs is true.
     */
    private OnRestoreSubsResultListener subListener;
    /**
     * Makes the purchase query re-validate subscriptions and return before any init or purchase
     * handling.
     */
    private boolean returnSubs;

    /**
     * Empty until onPaymentParamsFetch succeeds, so results reported earlier, such as validation
     * of a leftover item, carry an empty id.
     */
    private String mPaymentId = "";

    /**
     * Filled from the purchase query result. The catalogue callback scans it for a leftover copy
     * of the item being bought.
     */
    private final List<HmsPayBean> purchaseListInApp = new ArrayList<>();
    /**
     * Filled with the in-app list. Re-validated in restore mode and validated in init mode.
     */
    private final List<HmsPayBean> purchaseListSubs = new ArrayList<>();

    /**
     * Number of unconsumed items already handled
     */
    private int index;
    /**
     * All the unconsumed items counts
     */
    private int allNotConsumePurchaseSize;

    /**
     * Callback to item List data
     */
    private final OnQuerySkuDetailsFinishedListener onQuerySkuDetailsFinishedListener = new OnQuerySkuDetailsFinishedListener() {
        // A thrown error in the catalogue query is reported as 207 with the exception attached,
        // then the UI exits.
        @Override
        public void onException(Throwable e) {
            if (listener != null)
                listener.onFail(
                        207,
                        SolrarenSDKError.newBuilder(10034)
                                .setClientMessage("getHmsInventoryInfoError")
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .setException(e).build()
                        , mPaymentId);
            LogUtil.e("onQuerySkuDetailsFinishedListener---onException");

            uiAction.exit();
        }

        // Same as onException, but the client message carries the HMS status code and text instead
        // of an exception.
        @Override
        public void onFail(HmsPayResult result) {
            if (listener != null)
                listener.onFail(
                        207,
                        SolrarenSDKError.newBuilder(10034)
                                .setClientMessage("code---" + result.getStatusCode() + "---msg:" + result.getStatusMsg())
                                .setErrorDomain("SDKErrorDomainSDKClient").build()
                        , mPaymentId);
            LogUtil.e("onQuerySkuDetailsFinishedListener---onFail");

            uiAction.exit();
        }

        @Override
        public void onQuerySkuDetailsFinished(int querySkuType, List<ProductInfo> skuDetailsList) {
            LogUtil.d("Query inventory finished.");
            if (querySkuType == 0) {
                boolean isItemIdExist = false;
                for (ProductInfo skuDetail : skuDetailsList) {
                    LogUtil.d("onQuerySkuDetailsFinished skuDetail getSku is " + skuDetail.getProductId());
                    // Only an entry whose id equals the requested item matters; other returned
                    // products are skipped.
                    if (skuDetail.getProductId().equals(info.getItemId())) {
                        LogUtil.d("The item to be purchased is not consumed, and begins validate receipt.");
                        boolean isPurchaseExist = false;

                        for (HmsPayBean purchase : purchaseListInApp) {
                            LogUtil.d("onQuerySkuDetailsFinished---purchase.getSkus---" + purchase.getData().getProductName());

                            // A leftover purchase matches when its product id contains the
                            // catalogue id. Each match is validated with isInApp true; on success
                            // it is consumed, and onConsumeFinished then sees isWaitingToBuy and
                            // starts the new purchase.
                            if (purchase.getData().getProductId().contains(skuDetail.getProductId())) {
                                LogUtil.d("onQuerySkuDetailsFinished---支付前存在未消耗的内购，进行验票消耗");

                                // Set before the asynchronous validation so onConsumeFinished can
                                // tell this consumption apart from one that ends a purchase.
                                isWaitingToBuy = true;

                                isPurchaseExist = true;
                                validateHmsPayReceipt(purchase, true);

                                SolrarenSDKEvents.logSDKInfo("SDK_PurchasedNoBeConsumed", new HashMap<String, String>() {
                                    {
                                        put("sdkOrderID", info.getSdkOrderId());
                                    }
                                }, new SolrarenSDKModuleInfo("sdk", "purchase"));
                            }
                        }
                        // No leftover copy of the item, so go straight to fetching payment
                        // parameters and launching the purchase.
                        if (!isPurchaseExist) {
                            LogUtil.d("InApp is not exist consume before pay,go to onPaymentParamsFetch");
                            onPaymentParamsFetch();
                        }
                        isItemIdExist = true;
                    }
                }
                // Reached when no returned entry has the item id, including an empty list.
                // Reported as a server-domain 207 before exiting.
                if (!isItemIdExist) {
                    LogUtil.e("The itemId(" + info.getItemId() + ") does not exist in AppGallery Connect.");
                    if (listener != null)
                        listener.onFail(207,
                                SolrarenSDKError.newBuilder(10034)
                                        .setClientMessage("getHmsInventoryInfoError")
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .setDomainMessage("The itemId does not exist in Hms Console.").build()
                                , mPaymentId);

                    LogUtil.e("uiAction--12");

                    uiAction.exit();
                }
            } else if (querySkuType == 2) {
                // Subscriptions skip the leftover check and go to payment as soon as the item is
                // found in the list.
                boolean isItemIdExist = false;
                for (ProductInfo skuDetail : skuDetailsList) {
                    LogUtil.d("onQuerySkuDetailsFinished skuDetail getSku is " + skuDetail.getProductId());

                    if (skuDetail.getProductId().equals(info.getItemId())) {
                        onPaymentParamsFetch();
                        isItemIdExist = true;
                    }
                }
                if (!isItemIdExist) {
                    LogUtil.e("The itemId(" + info.getItemId() + ") does not exist in AppGallery Connect.");
                    if (listener != null)
                        listener.onFail(207
                                , SolrarenSDKError.newBuilder(10034)
                                        .setClientMessage("The itemId(" + info.getItemId() + ") does not exist in AppGallery Connect.")
                                        .setErrorDomain("SDKErrorDomainSDKClient").build()
                                , mPaymentId);

                    LogUtil.e("onQuerySkuDetailsFinished---uiAction");

                    uiAction.exit();
                }
            }
        }
    };

    /**
     * Handles the query of all owned purchases that is issued once setup succeeds.
     */
    private final OnQueryPurchaseFinishedListener onQueryPurchaseFinishedListener = new OnQueryPurchaseFinishedListener() {
        @Override
        public void onException(Throwable e) {
            // In restore mode listener is null, so only subListener learns of the failure there;
            // in the other modes the reverse holds.
            if (returnSubs) {
                subListener.onFail(SolrarenSDKError.newBuilder(10034)
                        .setClientMessage("getHmsInventoryInfoError")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .setException(e).build());
            }
            if (listener != null)
                listener.onFail(
                        100,
                        SolrarenSDKError.newBuilder(10034)
                                .setClientMessage("getHmsInventoryInfoError")
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .setException(e).build()
                        , mPaymentId);
            uiAction.exit();

        }

        @Override
        public void onFail(HmsPayResult result) {
            // Same reporting as onException, with the HMS status code and message in place of the
            // exception.
            if (returnSubs) {
                subListener.onFail(SolrarenSDKError.newBuilder(10034)
                        .setClientMessage("code:" + result.getStatusCode() + "---msg:" + result.getStatusMsg())
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            if (listener != null)
                listener.onFail(
                        100,
                        SolrarenSDKError.newBuilder(10034)
                                .setClientMessage("code:" + result.getStatusCode() + "---msg:" + result.getStatusMsg())
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build()
                        , mPaymentId);
            uiAction.exit();

        }

        // The activity parameter shadows the field, as do both list parameters.
        @Override
        public void onQueryPurchaseFinished(Activity activity, List<HmsPayBean> purchaseListInApp, List<HmsPayBean> purchaseListSubs) {
            // The lists are appended into the fields because the catalogue callback reads them
            // after this call returns.
            HmsNativePayment.this.purchaseListInApp.addAll(purchaseListInApp);
            HmsNativePayment.this.purchaseListSubs.addAll(purchaseListSubs);
            // Computed from the parameter lists. For example, 2 in-app plus 1 subscription gives
            // 3, the count index must reach before init mode exits.
            allNotConsumePurchaseSize = purchaseListInApp.size() + purchaseListSubs.size();
            LogUtil.d("Hms Purchased unconsumed InApp items：" + HmsNativePayment.this.purchaseListInApp);
            LogUtil.d("Hms Purchased unconsumed subs items：" + HmsNativePayment.this.purchaseListSubs);
            // Restore mode starts one validation per subscription without waiting for any of them.
            // The UI exits and onSuccess is reported right after the requests go out, and each
            // outcome is only logged.
            if (returnSubs) {
                for (HmsPayBean purchase : HmsNativePayment.this.purchaseListSubs) {
                    new CmdValidateHmsPayReceipt().validateHmsPayReceipt(new CmdValidateHmsPayReceipt.ValidateHmsPayReceiptListener() {
                        @Override
                        public void onFail(SolrarenSDKError error) {
                            LogUtil.e("恢复订阅中---验证票据失败：" + error.toString());
                        }

                        @Override
                        public void onSuccess() {
                            LogUtil.d("恢复订阅中---验证票据成功");
                        }
                    }, purchase.getPurchaseOriginData(), purchase.getSignature(), purchase.getSignatureAlgorithm());
                }
                LogUtil.e("uiAction--9-1");
                uiAction.exit();

                subListener.onSuccess();
                return;
            }
            // With nothing pending, init mode exits at once; purchase mode falls through to the
            // catalogue query.
            if (allNotConsumePurchaseSize <= 0) {
                LogUtil.d("onQueryPurchaseFinished purchaseListAll.size is 0");

                if (isFromInit) {
                    LogUtil.e("uiAction--5");

                    uiAction.exit();
                    return;
                }
            } else if (isFromInit) {
                for (HmsPayBean purchase : HmsNativePayment.this.purchaseListInApp) {
                    LogUtil.d("HmsPayModule---init---queuing validate inApp receipt");
                    validateHmsPayReceipt(purchase, true);
                }

                for (HmsPayBean purchase : HmsNativePayment.this.purchaseListSubs) {
                    LogUtil.d("HmsPayModule---init---queuing validate subs receipt");
                    validateHmsPayReceipt(purchase, false);
                }
            }

            LogUtil.d("onQueryPurchaseFinished--2");
            // Purchase mode does not validate the pending lists here; the catalogue callback looks
            // for a leftover copy of the requested item instead.
            if (!isFromInit) {
                LogUtil.d("onQueryPurchaseFinished--3");

                // One-element list holding the id of the item being bought.
                final List<String> skuList = new ArrayList<String>() {{
                    add(info.getItemId());
                }};
                // activity here is the callback parameter. 0 queries the in-app kind and 2 the
                // other, matching isInApp.
                hmsPayCore.querySkuDetails(activity, isInApp ? 0 : 2, skuList, onQuerySkuDetailsFinishedListener);
            }
        }
    };

    /**
     * Consumption results. Init mode uses the index check to decide on exit; purchase mode either
     * resumes a waiting purchase or finishes with 106.
     */
    private final OnConsumeFinishedListener onConsumeFinishedListener = new OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(HmsPayBean purchase) {
            LogUtil.d("Consume finished");
            // A leftover copy of the item was just consumed, so the flag is cleared and the
            // purchase moves on to parameter fetch. No result code is sent for this consumption.
            if (isWaitingToBuy) {
                isWaitingToBuy = false;
                LogUtil.d("Finishing the consumption of old items and starting a new purchase");
                onPaymentParamsFetch();

            } else {
                // In purchase mode consumption is the last step: report 106 and exit.
                if (!isFromInit) {
                    listener.onSuccess(
                            106
                            , mPaymentId);

                    LogUtil.e("onConsumeFinished---uiAction---not from init");

                    uiAction.exit();
                } else if (allNotConsumePurchaseSize <= index) {
                    LogUtil.e("onConsumeFinished---uiAction");

                    uiAction.exit();
                }
            }

            // Logged on each successful consumption. info is guarded because restore mode has
            // none.
            SolrarenSDKEvents.logSDKInfo("HmsConsumePurchasedItemSuc", new HashMap<String, String>() {
                {
                    put("sdkOrderID", info != null ? info.getSdkOrderId() : "");
                }
            }, new SolrarenSDKModuleInfo("sdk", "purchase"));
        }

        // Failure is logged with error 10074. Only init mode may exit here, under the same index
        // check as success.
        @Override
        public void onFail(HmsPayResult result) {
            SolrarenSDKEvents.logSDKError("HmsConsumePurchasedItemFailed", new HashMap<String, String>() {
                {
                    put("sdkOrderID", info != null ? info.getSdkOrderId() : "");
                }
            }, SolrarenSDKError.newBuilder(10074)
                    .setClientMessage("consumePurchasedFail")
                    .setDomainCode(result.getStatusCode())
                    .setDomainMessage(result.getStatusMsg())
                    .setErrorDomain("SDKErrorDomainSDKServer").build(), new SolrarenSDKModuleInfo("sdk", "purchase"));

            LogUtil.e("Consume fail---errorCode：" + result.getStatusCode() + "---msg：" + result.getStatusMsg());

            if (isFromInit && allNotConsumePurchaseSize <= index) {
                LogUtil.e("onConsumeFinishedListener---uiAction");

                uiAction.exit();
            }
        }

        @Override
        public void onException(Throwable e) {
            // Same exit rule as onFail, without logging.
            if (isFromInit && allNotConsumePurchaseSize <= index) {
                LogUtil.e("onConsumeFinishedListener---uiAction");

                uiAction.exit();
            }
        }
    };
    /**
     * Outcome of the HMS purchase flow launched by buyInventory.
     */
    private final OnLaunchPurchaseFinishedListener onLaunchPurchaseFinishedListener = new OnLaunchPurchaseFinishedListener() {
        @Override
        public void onException(Throwable e) {
            LogUtil.e("onLaunchPurchaseFinished---uiAction");

            // Any thrown error in the flow is reported as 102 with no error object.
            listener.onFail(102, null, mPaymentId);

            uiAction.exit();
        }

        @Override
        public void onFail(HmsPayResult result) {
            LogUtil.e("Purchase fail---errorCode：" + result.getStatusCode() + "---msg：" + result.getStatusMsg());

            // Status 60000 is treated as a user cancel: 105 with error 100001 "Operate Canceled".
            // Any other status gives 102 with a null error.
            listener.onFail(
                    result.getStatusCode() == 60000 ? 105 : 102,
                    result.getStatusCode() == 60000 ? SolrarenSDKError.newBuilder(100001)
                            .setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient")
                            .build() : null
                    , mPaymentId);

            LogUtil.e("onLaunchPurchaseFinished---uiAction");

            uiAction.exit();
        }

        @Override
        public void onLaunchPurchaseFinished(final HmsPayBean purchase) {
            LogUtil.d("onLaunchPurchaseFinished.");

            SolrarenSDKEvents.logSDKInfo("HmsPayPurchaseFinished", new HashMap<String, Object>() {
                {
                    put("sdkOrderID", info.getSdkOrderId());
                    put("payResult", purchase.getData().getPurchaseState());
                }
            }, new SolrarenSDKModuleInfo("sdk", "purchase"));

            InAppPurchaseData inAppPurchaseData = purchase.getData();
            // Only purchase state 0 is validated. The isInApp flag passed on is whether the
            // purchase type is 0, which decides whether success leads to consumption.
            if (inAppPurchaseData.getPurchaseState() == 0) {
                validateHmsPayReceipt(purchase, inAppPurchaseData.getPurchaseType() == 0);
            }

            // 110 is sent whatever the state, and before validation completes. A validated
            // purchase later also yields 104 then 106, or 103.
            if (listener != null)
                listener.onSuccess(110, mPaymentId);
        }
    };

    /**
     * Used for purchase and init runs; returnSubs stays false and subListener stays null.
     */
    HmsNativePayment(SolrarenPayInfo info, boolean isInApp, PaymentUIAction uiAction, boolean isFromInit, OnPayResultInternalListener listener) {
        this.info = info;
        this.isInApp = isInApp;
        this.isFromInit = isFromInit;
        this.uiAction = uiAction;
        this.listener = listener;
    }

    /**
     * Restore constructor: info and listener stay null, so failures on the paths this mode reaches
     * go to subListener.
     */
    HmsNativePayment(PaymentUIAction uiAction, OnRestoreSubsResultListener listener) {
        this.uiAction = uiAction;
        this.subListener = listener;
        isFromInit = true;
        returnSubs = true;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Stored first because consumption and parameter fetch use the field later.
        this.activity = activity;

        // Setup is asynchronous; the whole session starts from its success callback.
        hmsPayCore = new HmsPayCore(activity, new OnSetupListener() {
            @Override
            public void onSuccess() {
                hmsPayCore.queryPurchasesAll(activity, onQueryPurchaseFinishedListener);
            }

            @Override
            public void onFail(HmsPayResult result) {
                // Setup failures carry error 10073 and go to whichever listener the mode has (code
                // 100 for listener), then the UI exits.
                if (returnSubs) {
                    subListener.onFail(SolrarenSDKError.newBuilder(10073)
                            .setClientMessage("code:" + result.getStatusCode() + "---msg:" + result.getStatusMsg())
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
                if (listener != null)
                    listener.onFail(
                            100
                            , SolrarenSDKError.newBuilder(10073)
                                    .setClientMessage("code:" + result.getStatusCode() + "---msg:" + result.getStatusMsg())
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build()
                            , mPaymentId);
                uiAction.exit();
            }

            @Override
            public void onException(Throwable e) {
                if (returnSubs) {
                    subListener.onFail(SolrarenSDKError.newBuilder(10073)
                            .setClientMessage("hmsPaySetUpFail")
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .setException(e).build());
                }
                if (listener != null)
                    listener.onFail(
                            100
                            , SolrarenSDKError.newBuilder(10073)
                                    .setClientMessage("hmsPaySetUpFail")
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .setException(e).build()
                            , mPaymentId);
                uiAction.exit();
            }
        });
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the core; before onActivityCreate has built it they are
        // dropped.
        if (hmsPayCore != null)
            hmsPayCore.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Purchase goods
     *
     * @param currentActivity chargeActivity
     * @param payType         payment type
     */
    private void buyInventory(Activity currentActivity, int payType, final SolrarenPayInfo info, String payload) {
        // payType is 0 or 2 as mapped in onPaymentParamsFetch. Without a core the UI exits and no
        // result code is sent.
        if (hmsPayCore != null) {
            hmsPayCore.launchPurchaseFlow(currentActivity, payType, info, payload, onLaunchPurchaseFinishedListener);
            // Logged right after the launch call; the flow's outcome arrives later through
            // onLaunchPurchaseFinishedListener.
            SolrarenSDKEvents.logSDKInfo("HmsLaunchPurchaseFlow", new HashMap<String, String>() {
                {
                    put("itemID", info.getItemId());
                    put("sdkOrderID", info.getSdkOrderId());
                }
            }, new SolrarenSDKModuleInfo("sdk", "purchase"));
        } else {
            LogUtil.e("buyInventory---uiAction");

            uiAction.exit();
        }
    }

    /**
     * Consume a purchased item
     *
     * @param purchase purchase data
     **/
    private void consumePurchased(HmsPayBean purchase) {
        // The request event below is logged even when there is no core and no request was made.
        if (null != hmsPayCore) {
            hmsPayCore.consumePurchases(activity, purchase, onConsumeFinishedListener);
        }

        SolrarenSDKEvents.logSDKInfo("HmsConsumePurchasedItemRequest", new HashMap<String, String>() {
            {
                put("sdkOrderID", info != null ? info.getSdkOrderId() : "");
            }
        }, new SolrarenSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Validate the receipt on the server before consuming/supplying the product.
     *
     * @param purchase purchase data
     */
    private void validateHmsPayReceipt(final HmsPayBean purchase, final boolean isInApp) {
        // The isInApp parameter shadows the field. It is the purchase's own kind and decides
        // whether success consumes it.
        LogUtil.d("Start validation:" + purchase);
        LogUtil.e("index is " + index);

        // A new command per receipt, so several validations can be in flight at once, as in init
        // mode.
        CmdValidateHmsPayReceipt command = new CmdValidateHmsPayReceipt();

        command.validateHmsPayReceipt(new CmdValidateHmsPayReceipt.ValidateHmsPayReceiptListener() {
            @Override
            public void onFail(SolrarenSDKError error) {
                SolrarenSDKEvents.logSDKError("SDK_validateHmsPayReceiptFail", new HashMap<String, String>() {
                    {
                        put("itemID", purchase.getData().getProductId());
                    }
                }, error, new SolrarenSDKModuleInfo("sdk", "purchase"));

                LogUtil.e("validation failed：" + error.toString());

                // Purchase mode ends the session with 103. Init mode counts the failed receipt as
                // handled and exits once index reaches the pending count; with 3 pending, the
                // third counted outcome makes index 3 and triggers exit.
                if (!isFromInit) {
                    listener.onFail(103, error, mPaymentId);

                    LogUtil.e("uiAction--19");

                    uiAction.exit();
                } else {
                    index++;
                    if (allNotConsumePurchaseSize <= index) {
                        LogUtil.e("uiAction--80");

                        uiAction.exit();
                    }
                }
            }

            @Override
            public void onSuccess() {
                SolrarenSDKEvents.logSDKInfo("SDK_validateHmsPayReceiptSuccess", new HashMap<String, String>() {
                    {
                        put("itemID", purchase.getData().getProductId());
                    }
                }, new SolrarenSDKModuleInfo("sdk", "purchase"));

                // 104 is sent before any consumption, in both modes.
                if (listener != null) {
                    LogUtil.d("onValidateHmsReceiptSuccess");
                    listener.onSuccess(
                            104
                            , mPaymentId);
                }

                // Init mode: subscriptions only advance index and may exit; in-app items are
                // consumed, and onConsumeFinished applies the exit check.
                if (isFromInit) {
                    if (!isInApp) {
                        index++;
                        if (allNotConsumePurchaseSize <= index) {
                            LogUtil.e("validateHmsPayReceipt---uiAction---80");

                            uiAction.exit();
                        }
                    } else {
                        consumePurchased(purchase);
                    }
                } else {
                    // Purchase mode: in-app items are consumed, ending in 106 or the waiting
                    // purchase. Subscriptions need no consumption, so the session ends here.
                    if (isInApp) {
                        consumePurchased(purchase);
                    } else {
                        LogUtil.e("validateHmsPayReceipt---uiAction---81");

                        uiAction.exit();
                    }
                }
            }
        }, purchase.getPurchaseOriginData(), purchase.getSignature(), purchase.getSignatureAlgorithm());
    }

    @Override
    public void onPaymentParamsFetch() {
        // Asks the server for payment parameters for this order, then launches the HMS purchase
        // flow with them.
        CmdPurchaseGetPaymentParams cmdPurchaseGetPaymentParams = new CmdPurchaseGetPaymentParams();
        cmdPurchaseGetPaymentParams.getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onFail(SolrarenSDKError error) {
                if (listener != null) {
                    // Reported with an empty payment id because none was obtained.
                    listener.onFail(101, error, "");
                }

                SolrarenSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, String>() {
                    {
                        put("sdkOrderID", info.getSdkOrderId());
                    }
                }, error, new SolrarenSDKModuleInfo("sdk", "purchase"));

                LogUtil.e("onPaymentParamsFetch---uiAction");
                uiAction.exit();
            }

            @Override
            public void onSucceed(SolrarenSDKPaymentParams paymentParams) {
                // Stored before launch so later result codes carry this id.
                mPaymentId = paymentParams.getPaymentId();
                LogUtil.d("Pull the payment parameter successfully, initiate payment.");
                // Type "0" maps to payType 0 and any other value to 2. The server's developer
                // payload is passed with the purchase.
                buyInventory(activity, paymentParams.getType().equals("0") ? 0 : 2, info, paymentParams.getDeveloperPayload());

                SolrarenSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, String>() {
                    {
                        put("sdkOrderID", info.getSdkOrderId());
                    }
                }, new SolrarenSDKModuleInfo("sdk", "purchase"));
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }

}
