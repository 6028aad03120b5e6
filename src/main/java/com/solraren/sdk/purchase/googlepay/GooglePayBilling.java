/*
 * Wraps one Play Billing BillingClient in a lazily created singleton and relays each asynchronous
 * billing result to a single registered BillingCallBack. init builds the client with this object
 * as both the purchase-update listener and the connection-state listener, then starts the
 * connection. The query, launch, acknowledge and consume calls all go through that client, so init
 * must run before any of them. Each result is forwarded only while a callback is set, and
 * onDestroy ends the connection and clears the callback.
 */
package com.solraren.sdk.purchase.googlepay;

import android.app.Activity;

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
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class GooglePayBilling implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Log prefix: the simple class name followed by a space, so the method name in each message
     * reads apart from it.
     */
    private final String CLS = GooglePayBilling.class.getSimpleName() + " ";
    private static GooglePayBilling googlePayBilling;
    private BillingClient billingClient;
    private BillingCallBack billingCallBack;

    private GooglePayBilling() {
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static GooglePayBilling getInstance() {
        if (googlePayBilling == null) {
            synchronized (GooglePayBilling.class) {
                if (googlePayBilling == null) {
                    googlePayBilling = new GooglePayBilling();
                }
            }
        }
        return googlePayBilling;
    }

    /**
     * 已购买且未确认的订单进行确认，其余情况直接回调成功
     */
    public void acknowledgePurchase(Purchase purchase) {
        LogUtil.i("purchase", CLS + "acknowledgePurchase purchase:" + purchase);
        // Only a purchased, not yet acknowledged purchase is sent to Play. A pending or already
        // acknowledged purchase takes the else branch, so the callback fires in every case.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    LogUtil.e("purchase", CLS + "acknowledgePurchase onAcknowledgePurchaseResponse billingResult:" + billingResult + " purchase:" + purchase);
                    if (billingCallBack != null) {
                        billingCallBack.onAcknowledgePurchaseResponse(billingResult);
                    }
                }
            };

            // Needs init to have run first; before that billingClient is null and this call throws
            // NullPointerException.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        } else {
            if (billingCallBack != null) {
                // Builds an OK result with debug message "success", so callers handle a skipped
                // acknowledge the same way as a real one.
                billingCallBack.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).setDebugMessage("success").build());
            }
        }
    }

    /**
     * Consumes by purchase token without checking the purchase state. Play's result and the
     * consumed token are passed to onConsumeResponse.
     */
    public void consumeAsync(Purchase purchase) {
        LogUtil.i("purchase", CLS + "consumeAsync purchase:" + purchase);
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtil.e("purchase", CLS + "consumeAsync onConsumeResponse billingResult:" + billingResult + " purchaseToken:" + purchaseToken);
                if (billingCallBack != null) {
                    billingCallBack.onConsumeResponse(billingResult, purchaseToken);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Each call replaces billingClient with a new client built on the given activity. Pending
     * purchases are enabled for one-time products and prepaid plans.
     */
    public void init(Activity activity) {
        PendingPurchasesParams pendingPurchasesParams =
                PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts() // 启用一次性商品的待处理购买
                        .enablePrepaidPlans() // 启用预付类型的套餐
                        .build();
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .build();
        // The outcome arrives asynchronously in onBillingSetupFinished, which reports it as
        // startConnection.
        billingClient.startConnection(this);
    }

    /**
     * 启动物品购买流程
     */
    public void launchBillingFlow(Activity activity, String itemId, ProductDetails productDetails, boolean inapp) {
        // 处理购买
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        // 无论是一次性商品还是订阅商品，都使用 setProductDetails() 方法来设置商品
        if (inapp) {
            // For an in-app product, the list holds one entry with no offer token.
            productDetailsParamsList = Arrays.asList(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            // 对于一次性商品，无需设置 setOfferToken()
                            .build()
            );
        } else {
            // 订阅商品必须设置 offerToken
            // 对于订阅商品，获取第一个默认的 offer
            ProductDetails.SubscriptionOfferDetails selectedOffer = productDetails.getSubscriptionOfferDetails().get(0);
            // selectedOffer is index 0 of the subscription offers, so a subscription product must
            // have a non-null, non-empty offer list or the line above throws.
            productDetailsParamsList = Arrays.asList(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            // 必须设置 offerToken
                            .setOfferToken(selectedOffer.getOfferToken())
                            .build()
            );
        }

        // Marks the price as personalized and attaches itemId through the builder's account-ID
        // setter. Both are stored with the purchase on Play's side.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setIsOfferPersonalized(true)
                // 混淆的外部账号 ID
                .setObfuscatedAccountId(itemId)
                .build();

        // Posted to the main thread, where Play Billing expects launchBillingFlow to run, so
        // callers may invoke this method from any thread. onLaunchBillingFlow gets only the launch
        // result; the purchase outcome arrives later in onPurchasesUpdated.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                if (billingCallBack != null) {
                    billingCallBack.onLaunchBillingFlow(billingResult);
                }
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        LogUtil.e("purchase", CLS + "onBillingServiceDisconnected");
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        LogUtil.e("purchase", CLS + "startConnection onBillingSetupFinished billingResult:" + billingResult);
        if (billingCallBack != null) {
            billingCallBack.startConnection(billingResult);
        }
    }

    /**
     * Ends the connection only when the client exists and is ready. Clearing the callback makes
     * any result that arrives afterwards go nowhere.
     */
    public void onDestroy() {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
        }
        billingCallBack = null;
    }

    /**
     * 购买结果更新 Used to notify updates to the purchase.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingCallBack != null) {
            billingCallBack.onPurchasesUpdated(billingResult, list);
        }
    }

    /**
     * 向Google Play客户端请求ProductDetails对象列表，其中包含指定商品的详细信息。
     */
    public void queryProductDetailsAsync(String itemId, boolean inapp) {
        // Queries exactly one product per call, typed INAPP when inapp is true and SUBS otherwise.
        // The product ID must match the Play Console entry.
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                Arrays.asList(QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(itemId) // id一定要与Google Play Console中上传的商品ID一致
                                        // 应用内商品: BillingClient.ProductType.INAPP，订阅：BillingClient.ProductType.SUBS
                                        .setProductType(inapp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS)
                                        .build()
                                )
                        )
                        .build();
        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                if (billingCallBack != null) {
                    // Unwraps the product list from QueryProductDetailsResult, so the callback
                    // receives a plain List.
                    billingCallBack.onProductDetailsResponse(billingResult, queryProductDetailsResult.getProductDetailsList());
                }
            }
        };

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
    }

    /**
     * Lists the owned purchases of one product type, INAPP or SUBS. The result and list go to
     * onQueryPurchasesResponse.
     */
    public void queryPurchasesAsync(boolean inapp) {
        LogUtil.i("purchase", CLS + "queryPurchasesAsync productType is isInApp:" + inapp);
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(inapp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS)
                        .build(),
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        LogUtil.e("purchase", CLS + "queryPurchasesAsync onQueryPurchasesResponse billingResult:" + billingResult);
                        if (billingCallBack != null) {
                            billingCallBack.onQueryPurchasesResponse(billingResult, purchases);
                        }
                    }
                }
        );
    }

    /**
     * Only one callback is held: a new one replaces the old, and null stops all relaying.
     */
    public void setBillingCallBack(BillingCallBack billingCallBack) {
        this.billingCallBack = billingCallBack;
    }

    /**
     * Each method receives the result of one asynchronous operation. startConnection receives the
     * billing setup result.
     */
    interface BillingCallBack {

        void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult);

        void onConsumeResponse(BillingResult billingResult, String s);

        void onLaunchBillingFlow(BillingResult billingResult);

        void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list);

        void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list);

        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);

        void startConnection(@NonNull BillingResult billingResult);
    }
}
