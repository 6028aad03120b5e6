/*
 * Runs one purchase through the Android billing library for an item described by a pay info
 * object, reporting each outcome to an internal result listener and closing the payment UI when
 * done. Creating the activity connects a billing client. A successful setup first looks for an
 * earlier purchase that still needs handling; any such purchase is checked by the server and then
 * consumed or acknowledged. If none is found and the flow did not start from init, it loads
 * product details, fetches payment parameters from the server and launches the billing flow on the
 * main thread. The purchase-update listener then sends the new purchase through the same check and
 * consume-or-acknowledge steps.
 */
package com.solraren.sdk.purchase.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.CharacterStartInfo;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.commond.task.CmdValidateGooglePayReceipt;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.PaymentAction;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 新版谷歌支付
 */
public class GoogleNativePaymentV2 implements PaymentAction {
    /**
     * Prefix added to every log message from this class.
     */
    private final String CLS = "GoogleNativePaymentV2 ";
    /**
     * Replaced with a new client on each startConnection call and set to null on destroy; every
     * billing call after setup goes through this field.
     */
    private BillingClient billingClient;
    /**
     * Set only in onActivityCreate, so the server requests and launchBillingFlow depend on
     * onActivityCreate having run first.
     */
    private Activity activity;
    private SolrarenPayInfo info;
    /** 是否是消耗类 **/
    private boolean isInApp;
    /**
     * When true, the flow only settles earlier purchases and never starts a new purchase. Consume
     * or acknowledge failures are then not reported.
     */
    private boolean isFromInit;
    private PaymentUIAction uiAction;
    private BasePayManager.OnPayResultInternalListener listener;
    /**
     * Empty until onPaymentParamsFetch succeeds, so failures before that point report an empty
     * payment id.
     */
    private String mPaymentId = "";
    /**
     * When true, the earlier-purchase scan looks only for purchases containing the manager's item
     * id and stores their raw JSON in the manager.
     */
    private boolean preRegister;
    /**
     * Only read in the preRegister branch: false reports success straight away, true sends the
     * purchase for server validation with character data attached.
     */
    private boolean validate;

    /**
     * Convenience form that turns off both preRegister and validate.
     */
    GoogleNativePaymentV2(SolrarenPayInfo info, boolean isInApp, @NonNull PaymentAction.PaymentUIAction uiAction, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        this(info,isInApp,uiAction,isFromInit,listener,
                false,false);
    }

    GoogleNativePaymentV2(SolrarenPayInfo info, boolean isInApp, @NonNull PaymentAction.PaymentUIAction uiAction,
                          boolean isFromInit, BasePayManager.OnPayResultInternalListener listener,boolean preRegister,boolean validate) {
        this.info = info;
        this.isInApp = isInApp;
        this.isFromInit = isFromInit;
        this.uiAction = uiAction;
        this.listener = listener;
        this.preRegister = preRegister;
        this.validate = validate;
    }



    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Stored before connecting because the connection callbacks and later purchase steps all
        // need it.
        this.activity = activity;
        startConnection(activity);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // Ends the billing connection and drops the client; a later purchase needs a fresh
        // onActivityCreate to reconnect.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPaymentParamsFetch() {
        new CmdPurchaseGetPaymentParams().getPaymentParams(activity,
                new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
                    @Override
                    public void onFail(SolrarenSDKError error) {
                        if (listener != null) {
                            listener.onFail(101
                                    , error, mPaymentId);
                        }
                        if (uiAction != null) {
                            uiAction.exit();
                        }
                    }

                    @Override
                    public void onSucceed(SolrarenSDKPaymentParams sdkPaymentParams) {
                        // Saved before launching the flow so that every later success or failure
                        // callback carries this payment id.
                        mPaymentId = sdkPaymentParams.getPaymentId();
                        LogUtil.d("purchase", "Pull the payment parameter successfully, initiate payment.");
                        buyInventory(info,sdkPaymentParams.getDeveloperPayload());
                    }
                },
                info.getSdkOrderId(),
                info.getPayLoad(),
                info.getPrice(),
                info.getCurrency(),
                info.getRegion());
    }

    /**
     * Filled by queryProductDetailsAsync and read by buyInventory; empty until the first
     * successful details query, in which case buyInventory launches nothing.
     */
    List<ProductDetails> productDetails = new ArrayList<>();

    /**
     * The second argument is the server's developer payload, not the item id. A flow is launched
     * only for details whose product id equals the info's item id.
     */
    private void buyInventory(SolrarenPayInfo info, String orderId) {
        for (ProductDetails productDetail : productDetails) {
            if(info.getItemId().equals(productDetail.getProductId())){
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                // In-app products are sent without an offer token; subscriptions use the token of
                // the first offer the details list.
                productDetailsParamsList = isInApp?
                        Arrays.asList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetail)
                                .build()
                ):Arrays.asList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetail)
                                // For One-time products, "setOfferToken" method shouldn't be called.
                                // For subscriptions, to get an offer token, call ProductDetails.subscriptionOfferDetails()
                                // for a list of offers that are available to the user
                                .setOfferToken(productDetail.getSubscriptionOfferDetails().get(0).getOfferToken())
                                .build()
                );
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setIsOfferPersonalized(true)
                        .setObfuscatedAccountId(orderId)  //设置屏蔽订单号
                        .build();

                // launchBillingFlow is posted to the main thread because this method runs from a
                // server callback.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        billingClient
                                .launchBillingFlow(activity, billingFlowParams);
                    }
                });
            }
        }

    }

    /**
     * Counts connection attempts for the lifetime of this object and is never reset. Example: the
     * first call makes it 1; disconnects at 1, 2 and 3 each reconnect; a disconnect at 4 gives up.
     * That is four connections in all.
     */
    private int connectionTimes = 0;

    /**
     * Each call builds a brand-new client with the shared purchase listener and pending-purchase
     * support for one-time products and prepaid plans, then connects it.
     */
    public void startConnection(Activity activity) {
        connectionTimes++;

        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .enablePrepaidPlans()
                        .build())
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                LogUtil.e("purchase", CLS+ "startConnection onBillingSetupFinished billingResult:" + billingResult);
                // Only a successful setup moves on to scanning earlier purchases; any other setup
                // code is reported with code 100 and the billing debug message.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    queryPurchasesAsync();
                } else {
                    if (listener != null) {
                        listener.onFail(100,
                                SolrarenSDKError.newBuilder(10035)
                                        .setClientMessage("googlePaySetUpFail")
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .setDomainMessage(billingResult.getDebugMessage())
                                        .setDomainCode(billingResult.getResponseCode())
                                        .build()
                                , mPaymentId);
                    }

                    if (uiAction != null) {
                        uiAction.exit();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.e("purchase", CLS+ "onBillingServiceDisconnected");
                // Reconnecting reuses the stored activity field rather than the method parameter.
                if (connectionTimes <= 3) {
                    startConnection(activity);
                } else {
                    // After the retries run out, the failure is reported without a billing result,
                    // since a disconnect provides none.
                    if (listener != null) {
                        listener.onFail(100,
                                SolrarenSDKError.newBuilder(10035)
                                        .setClientMessage("googlePaySetUpFail")
                                        .setErrorDomain("SDKErrorDomainSDKClient")
                                        .build()
                                , mPaymentId);
                    }

                    if (uiAction != null) {
                        uiAction.exit();
                    }
                }
            }
        });
    }

    /**
     * Scans owned purchases of the current product type and picks at most one to settle. The
     * result decides between settling it, starting a new purchase, or closing the UI.
     */
    public void queryPurchasesAsync() {
        LogUtil.i("purchase", CLS + "queryPurchasesAsync productType is isInApp:" + isInApp);
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(isInApp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                LogUtil.e("purchase", CLS+ "queryPurchasesAsync onQueryPurchasesResponse billingResult:" + billingResult);
                // Any non-OK query result is reported with code 208 and ends the flow.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // Extra data sent with the receipt; it stays empty unless the
                    // preRegister-with-validate branch fills it.
                    JSONObject otherData = new JSONObject();
                    Purchase validPurchase = null;
                    if (null != list && list.size() > 0) {
                        for (Purchase purchase : list) {
                            List<String> products = purchase.getProducts();
                            // In preRegister mode the loop stops at the first purchase containing
                            // the manager's item id. Purchases without that id are skipped.
                            if (preRegister) {
                                if (!products.contains(GooglePayManager.getInstance().getItemId())) {
                                    continue;
                                }
                                // The raw purchase JSON is stored in the manager before any
                                // validation decision.
                                GooglePayManager.getInstance().setProductInfo(purchase.getOriginalJson());
                                // Without validation, success code 3 is reported and validPurchase
                                // stays null. The code after the loop then starts a product query
                                // or closes the UI.
                                if (!validate) {
                                    if (listener != null) {
                                        listener.onSuccess(3,
                                                mPaymentId);
                                    }
                                    break;
                                }else {
                                    CharacterStartInfo info = new CharacterStartInfo(activity);
                                    // Character and server details are attached only when saved
                                    // character info exists. Without it, or if building the JSON
                                    // throws, the loop ends with no purchase selected.
                                    if(info.hasHistoryCharacterInfo()){
                                        try {
                                            otherData.put("character_name", info.getCharacterName());
                                            otherData.put("character_id", info.getCharacterId());
                                            otherData.put("level", info.getCharacterLevel());
                                            otherData.put("server_name", info.getServerName());
                                            otherData.put("server_id", info.getServerId());
                                            otherData.put("duration", JMData.getOnlineTime());
                                            // Total login count is read from shared preferences,
                                            // defaulting to 0 when never stored.
                                            otherData.put("days", PreferencesUtil.getInt(
                                                    ApplicationContextHolder.get(),"user_total_login_count",0));
                                        }catch (Exception e){
                                            break;
                                        }
                                    }else {
                                        break;
                                    }
                                }
                                // Reached only when validation is on and the character data was
                                // attached without error.
                                validPurchase = purchase;
                                break;
                            } else {
                                // Outside preRegister mode, the first purchase whose products lack
                                // the manager's item id, that is in PURCHASED state and is not yet
                                // acknowledged, is selected.
                                if (!products.contains(GooglePayManager.getInstance().getItemId())) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        if (!purchase.isAcknowledged()) {
                                            validPurchase = purchase;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // With nothing to settle, a normal start moves on to product details; an init
                    // start just closes the UI.
                    if (validPurchase == null) {
                        if (!isFromInit) {
                            queryProductDetailsAsync();
                        } else if (uiAction != null) {
                            uiAction.exit();
                        }
                    } else {
                        // Passing isFromInit as the exit flag means a normal start will query
                        // product details again after the old purchase is settled, which leads on
                        // to the new purchase.
                        validateGooglePayReceipt(validPurchase, isFromInit,otherData);
                    }
                } else {
                    if (listener != null) {
                        listener.onFail(208,
                                SolrarenSDKError.newBuilder(10034)
                                        .setClientMessage("getGoogleInventoryInfoError")
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .setDomainMessage(billingResult.getDebugMessage())
                                        .setDomainCode(billingResult.getResponseCode())
                                        .build()
                                , mPaymentId);
                    }
                    if (uiAction != null) {
                        uiAction.exit();
                    }
                }
            }
        });
    }

    /**
     * Loads details for the single item id under the current product type, updates price and
     * currency from them, then starts the server parameter fetch.
     */
    public void queryProductDetailsAsync() {
        if (info != null) {
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    Arrays.asList(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId(info.getItemId())
                                                    .setProductType(isInApp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS)
                                                    .build()))
                            .build();
            // A non-OK result, or an OK result that lacks the item id, leaves find false. It is
            // then reported with code 207 and an empty payment id.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult,
                                                     QueryProductDetailsResult queryProductDetailsResult) {
                    // check billingResult
                    // process returned productDetailsList
                    boolean find = false;
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        // Replaces the shared list that buyInventory later searches.
                        productDetails = queryProductDetailsResult.getProductDetailsList();
                        for (ProductDetails productDetails :
                                productDetails) {
                            if (info.getItemId().equals(productDetails.getProductId())) {
                                find = true;
                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                // Only one-time products have these offer details, so subscription
                                // prices and currencies stay as they were in the info.
                                if (oneTimePurchaseOfferDetails != null) {
                                    // Micros are divided by one million and rounded half-up to two
                                    // decimals. Example: 4990000 micros gives 4.99f, which widens
                                    // to 4.989999771… and rounds to "4.99".
                                    info.setPrice(BigDecimal.valueOf(
                                            oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1000000.0f
                                    ).setScale(2, RoundingMode.HALF_UP).toString());
                                    info.setCurrency(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                                }
                                // Runs while still inside the details callback, so the payment id
                                // and launch follow only after a matching product is found.
                                onPaymentParamsFetch();
                                break;
                            }
                        }
                    }

                    if (listener != null && !find) {
                        listener.onFail(207,
                                SolrarenSDKError.newBuilder(10034)
                                        .setClientMessage("getGoogleInventoryInfoError")
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .setDomainMessage(billingResult.getDebugMessage())
                                        .setDomainCode(billingResult.getResponseCode())
                                        .build()
                                , "");
                    }
                    if (uiAction != null && !find) {
                        uiAction.exit();
                    }
                }
            });
        } else {
            // With no pay info there is nothing to query, so the flow fails at once with code 207.
            if (listener != null) {
                if (listener != null) {
                    listener.onFail(207,
                            SolrarenSDKError.newBuilder(10034)
                                    .setClientMessage("getGoogleInventoryInfoError")
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build()
                            , "");
                }
            }
            if (uiAction != null) {
                uiAction.exit();
            }
        }
    }

    /**
     * Handles results of the launched billing flow. Only the first purchase in the list is
     * examined, and only when it is in PURCHASED state.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                       @Nullable List<Purchase> list) {
            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK
                    && list != null
                    && list.size() > 0
                    && list.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Validated with exit set to true, so after settling the purchase the UI closes
                // instead of starting another purchase.
                validateGooglePayReceipt(list.get(0), true,new JSONObject());

                if (listener != null) {
                    // Reported right away after the validation request is sent, without waiting
                    // for its answer.
                    listener.onSuccess(110, mPaymentId);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (listener != null) {
                    listener.onFail(105,  SolrarenSDKError
                            .newBuilder(100001)
                            .setClientMessage("Operate Canceled")
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .setDomainCode(billingResult.getResponseCode())
                            .setDomainMessage(billingResult.getDebugMessage())
                            .build(), mPaymentId);
                }

                if (uiAction != null) {
                    uiAction.exit();
                }
            } else {
                if (listener != null) {
                    listener.onFail(2, SolrarenSDKError
                            .newBuilder(billingResult.getResponseCode())
                            .setClientMessage(billingResult.getDebugMessage())
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build(), mPaymentId);
                }

                if (uiAction != null) {
                    uiAction.exit();
                }
            }
        }
    };

    /**
     * 订单验证
     *
     * @param exit     是否退出 true  退出 恢复上次 false 不退出 再次拉起支付
     */
    private void validateGooglePayReceipt(Purchase purchase, boolean exit,JSONObject otherData) {
        LogUtil.d("purchase", CLS+"validateGooglePayReceipt purchase:" + purchase);
        new CmdValidateGooglePayReceipt().validateGooglePayReceipt(new CmdValidateGooglePayReceipt.ValidateGooglePayReceiptListener() {
            @Override
            public void onFail(SolrarenSDKError error) {
                LogUtil.d("purchase", CLS+"validateGooglePayReceipt onFail:" + error);
                if (listener != null) {
                    listener.onFail(103, error, mPaymentId);
                }
                if (uiAction != null) {
                    uiAction.exit();
                }
            }

            @Override
            public void onSuccess() {
                // Code 104 is reported only when exiting. On the path that goes on to a new
                // purchase, only the later code 106 is reported.
                if (listener != null && exit) {
                    listener.onSuccess(104, mPaymentId);
                }
                handlePurchase(purchase, exit);
            }
        }, purchase.getOriginalJson(), purchase.getSignature(),otherData);
    }

    /**
     * In-app purchases are always consumed. Subscriptions are acknowledged only when purchased and
     * not yet acknowledged; otherwise they count as already done. After success, a false exit flag
     * restarts the product query for a new purchase, and a true one closes the UI.
     */
    public void handlePurchase(Purchase purchase, boolean exit) {
        LogUtil.i("purchase", CLS+"handlePurchase purchase:" + purchase);
        // Consumption is tried whatever the purchase state.
        if (isInApp) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                    LogUtil.e("purchase", CLS+ "consumeAsync onConsumeResponse billingResult:" + billingResult + " purchaseToken:" + purchaseToken);
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        if (listener != null) {
                            listener.onSuccess(106, mPaymentId);
                        }

                        if (!exit) {
                            queryProductDetailsAsync();
                        } else {
                            if (uiAction != null) {
                                uiAction.exit();
                            }
                        }
                    } else {
                        // Init-time consume failures are not reported; the UI is still closed.
                        if (listener != null && !isFromInit) {
                            listener.onFail(1, SolrarenSDKError
                                    .newBuilder(billingResult.getResponseCode())
                                    .setClientMessage(billingResult.getDebugMessage())
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build(), mPaymentId);
                        }

                        if (uiAction != null) {
                            uiAction.exit();
                        }
                    }
                }
            };


            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    LogUtil.e("purchase", CLS+ "acknowledgePurchase onAcknowledgePurchaseResponse billingResult:" + billingResult
                            + " purchase:" + purchase);
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        if (listener != null) {
                            listener.onSuccess(106,
                                    mPaymentId);
                        }

                        if (!exit) {
                            queryProductDetailsAsync();
                        } else {
                            if (uiAction != null) {
                                uiAction.exit();
                            }
                        }
                    } else {
                        // As with consumption, acknowledge failures from an init start are not
                        // reported.
                        if (listener != null && !isFromInit) {
                            listener.onFail(1,
                                    SolrarenSDKError.newBuilder(billingResult.getResponseCode())
                                            .setClientMessage(billingResult.getDebugMessage())
                                            .setErrorDomain("SDKErrorDomainSDKClient")
                                            .build()
                                    , mPaymentId);
                        }

                        if (uiAction != null) {
                            uiAction.exit();
                        }
                    }
                }
            });
        } else {
            // 已确认或未完成购买的订阅
            if (listener != null && !isFromInit) {
                // The final branch always closes the UI and never restarts the product query,
                // whatever the exit flag.
                listener.onSuccess(106, mPaymentId);
            }
            if (uiAction != null) {
                uiAction.exit();
            }
        }
    }
}
