/*
 * Wraps the HMS in-app purchase client behind callback interfaces. It covers the environment
 * check, owned-purchase queries, consumption, launching the purchase screen and product lookup.
 * Every operation is asynchronous, and each reports to its listener through onException, onFail or
 * its own success method. A purchase finishes outside launchPurchaseFlow: that call only opens the
 * purchase screen, and the host activity must forward onActivityResult here. The result is then
 * matched by request code and delivered to the listener stored by the last launch.
 * queryPurchasesAll runs the in-app query and then the subscription query, and merges their two
 * lists into a single callback.
 */
package com.solraren.sdk.purchase.hms;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import androidx.annotation.NonNull;

public class HmsPayCore {

    /**
     * Request codes that onActivityResult matches to tell a setup or login result from a purchase
     * result; they must not clash with other codes used by the host activity.
     */
    private static final int LOGIN_HMS_REQUEST_CODE = 6666;
    private static final int PURCHASE_HMS_REQUEST_CODE = 7777;

    /**
     * Receives both the environment check started in the constructor and any login result that
     * arrives through onActivityResult.
     */
    private final OnSetupListener onSetupListener;
    /**
     * Written by launchPurchaseFlow and read in onActivityResult, so a purchase result can only be
     * delivered after a launch; a new launch replaces the previous listener.
     */
    private OnLaunchPurchaseFinishedListener onLaunchPurchaseFinishedListener;

    /**
     * Starts the asynchronous environment check at once: ready reports onSuccess, and any failure,
     * such as no signed-in account, reports onException.
     */
    public HmsPayCore(@NonNull Activity activity, @NonNull final OnSetupListener listener) {
        onSetupListener = listener;

        Iap.getIapClient(activity).isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                // successfully
                listener.onSuccess();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // fail
                listener.onException(e);
            }
        });
    }

    ///// query recover /////////

    private void innerQueryNotConsumedPurchase(final Activity activity, int priceType, final OnQueryPurchaseFinishedListener listener) {
        // The price type limits the query to one kind of product; queryPurchasesAll passes 0 for
        // in-app items and 2 for subscriptions.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(priceType);

        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // Obtain the execution result.
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    // When the result or its data list is null, neither onQueryPurchaseFinished
                    // nor onException is called.
                    List<HmsPayBean> hms_purchases = new ArrayList<>();
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        // Data and signature lists are read by the same index, so the i-th
                        // signature belongs to the i-th purchase string; one algorithm covers the
                        // whole result.
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        String inAppSignature = result.getInAppSignature().get(i);
                        String inAppSignatureAlgorithm = result.getSignatureAlgorithm();

                        // A malformed entry is reported and skipped, and the loop goes on: with
                        // three entries and a bad second one, onException fires once and then the
                        // list of two arrives.
                        try {
                            HmsPayBean payBean = new HmsPayBean(inAppPurchaseData, inAppSignature, inAppSignatureAlgorithm);
                            hms_purchases.add(payBean);
                        } catch (JSONException exception) {
                            listener.onException(exception);
                        }
                    }

                    // Only the first list is filled here; the third argument is null, and
                    // queryPurchasesAll supplies the subscription list itself.
                    listener.onQueryPurchaseFinished(activity, hms_purchases, null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onException(e);
            }
        });
    }

    /**
     * Consume purchase data.
     *
     * @param purchase purchase data.
     * @param listener The listener will be called after the ConsumeOwnedPurchase exec.
     */
    public void consumePurchases(Activity activity, final HmsPayBean purchase, @NonNull final OnConsumeFinishedListener listener) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // The purchase token in the parsed purchase data names the purchase to consume; on success
        // the same bean is handed back so the caller knows which one finished.
        req.setPurchaseToken(purchase.getData().getPurchaseToken());
        Iap.getIapClient(activity).consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                listener.onConsumeFinished(purchase);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onException(e);
            }
        });
    }

    //////// launch /////////////

    /**
     * Start purchase flow. This is an asynchronous call.
     *
     * @param activity       activity.
     * @param itemType       price type of the product.
     * @param info           product info.
     * @param developPayload Developer-defined information.
     * @param listener       The listener will be called after the purchase intent is created or fails.
     */
    public void launchPurchaseFlow(final Activity activity, int itemType, SolrarenPayInfo info,
                                   String developPayload, final OnLaunchPurchaseFinishedListener listener) {
        // Kept in a field because a successful launch only opens the purchase screen and the
        // outcome arrives later in onActivityResult.
        onLaunchPurchaseFinishedListener = listener;

        // The product id comes from the pay info, the price type from the caller, and the payload
        // is passed through to the IAP request unchanged.
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(info.getItemId());
        req.setPriceType(itemType);
        req.setDeveloperPayload(developPayload);


        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // obtain the pending intent to redirect to the purchase screen
                Status status = result.getStatus();
                // A resolution means the client supplied a purchase screen; starting it produces a
                // PURCHASE_HMS_REQUEST_CODE result later, so this path calls no listener method
                // now.
                if (status.hasResolution()) {
                    try {
                        // have the user complete the purchase operation.
                        status.startResolutionForResult(activity, PURCHASE_HMS_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        listener.onFail(new HmsPayResult(e));
                    }
                } else {
                    // no purchase screen available: report the status as a failure
                    listener.onFail(new HmsPayResult(status.getStatusCode(), status.getStatusMessage()));
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onException(e);
            }
        });
    }

    ///////////// result ///////////

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // For the login request code, any non-null data counts as a successful setup, and null
        // data is reported through onFail.
        if (requestCode == LOGIN_HMS_REQUEST_CODE) { // login result

            if (data != null) {
                IapClientHelper.parseRespCodeFromIntent(data);
                IapClientHelper.parseCarrierIdFromIntent(data);
                onSetupListener.onSuccess();
            } else {
                // login fail
                onSetupListener.onFail(new HmsPayResult(new Exception("login return data is null")));
            }
        } else if (requestCode == PURCHASE_HMS_REQUEST_CODE) { // purchase result

            if (data != null) {
                // Return code 0 is success: the signed purchase string is parsed into a bean.
                // Every other code, including a user cancel, goes to onFail with its code and
                // message.
                PurchaseResultInfo purchase_info = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
                switch (purchase_info.getReturnCode()) {
                    case 0: { // already successfully
                        String inapp_purchase_data = purchase_info.getInAppPurchaseData();
                        String inapp_data_signature = purchase_info.getInAppDataSignature();
                        String sigAlgorithm = purchase_info.getSignatureAlgorithm();
                        try {
                            HmsPayBean hmsPayBean = new HmsPayBean(inapp_purchase_data, inapp_data_signature, sigAlgorithm);

                            // Relies on launchPurchaseFlow having run in this instance, since that
                            // call is what sets this listener.
                            onLaunchPurchaseFinishedListener.onLaunchPurchaseFinished(hmsPayBean);
                        } catch (JSONException exception) {
                            onLaunchPurchaseFinishedListener.onException(exception);
                        }
                        break;
                    }
                    default:
                        onLaunchPurchaseFinishedListener.onFail(new HmsPayResult(purchase_info.getReturnCode(), purchase_info.getErrMsg()));
                }

            } else {
                onLaunchPurchaseFinishedListener.onFail(new HmsPayResult(new Exception("purchase return data is null")));
            }
        }
    }

    /**
     * Chains two queries: the subscription query (type 2) starts only inside the in-app query's
     * success callback. A failure of the in-app query therefore ends the chain, and listener gets
     * a single onException or onFail.
     */
    public void queryPurchasesAll(@NonNull final Activity activity, @NonNull final OnQueryPurchaseFinishedListener listener) {
        // in-app
        innerQueryNotConsumedPurchase(activity, 0, new OnQueryPurchaseFinishedListener() {
            @Override
            public void onQueryPurchaseFinished(Activity activity, final List<HmsPayBean> purchasesListInApp, List<com.solraren.sdk.purchase.hms.HmsPayCore.HmsPayBean> purchasesListSubs) {
                // subs
                queryNotConsumedPurchase(HmsPayCore.this, activity, 2, new OnQueryPurchaseFinishedListener() {
                    @Override
                    public void onException(Throwable e) {
                        listener.onException(e);
                    }

                    @Override
                    public void onFail(HmsPayResult result) {
                        listener.onFail(result);
                    }

                    @Override
                    public void onQueryPurchaseFinished(Activity activity, List<com.solraren.sdk.purchase.hms.HmsPayCore.HmsPayBean> purchasesListSubs, List<HmsPayBean> unused) {
                        listener.onQueryPurchaseFinished(activity, purchasesListInApp, purchasesListSubs);
                    }
                });
            }

            @Override
            public void onException(Throwable e) {
                listener.onException(e);
            }

            @Override
            public void onFail(HmsPayResult result) {
                listener.onFail(result);
            }
        });
    }

    /**
     * The price type is passed back with the results, so a caller that queries several types
     * through one listener can tell the replies apart.
     */
    public void querySkuDetails(Activity activity, final int skuType, List<String> skuIds, @NonNull final OnQuerySkuDetailsFinishedListener listener) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(skuType);
        req.setProductIds(skuIds);
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                List<ProductInfo> productInfo_list = result.getProductInfoList();

                listener.onQuerySkuDetailsFinished(skuType, productInfo_list);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onException(e);
            }
        });
    }

    ///// query recover /////////

    static void queryNotConsumedPurchase(final HmsPayCore payCore, final Activity activity, int type, final OnQueryPurchaseFinishedListener listener) {
        // Package-level entry that runs the owned-purchase query on a given core instance.
        payCore.innerQueryNotConsumedPurchase(activity, type, listener);
    }

    ///////// listener ///////////

    /**
     * Used to handle the setup process of the IAP environment.
     */
    interface OnSetupListener extends BaseHmsResultListener {
        /**
         * Called after the environment check succeeds or when a login result with data comes back;
         * failures arrive through the inherited methods.
         */
        void onSuccess();
    }

    /**
     * Used to handle the consume process of purchase data.
     */
    interface OnConsumeFinishedListener extends BaseHmsResultListener {
        /**
         * When the ConsumeOwnedPurchaseResult exec successfully, it should call this method.
         *
         * @param purchase purchase data.
         */
        void onConsumeFinished(HmsPayBean purchase);
    }

    /**
     * Used to handle the restore process of purchase record.
     */
    interface OnQueryPurchaseFinishedListener extends BaseHmsResultListener {
        /**
         * When the Purchases restore exec successfully, it should call this method.
         *
         * @param purchasesListInApp  purchase data list of product type inapp.
         * @param purchasesListSubs   purchase data list of product type subs.
         */
        void onQueryPurchaseFinished(Activity activity, List<HmsPayBean> purchasesListInApp,
                                     List<HmsPayBean> purchasesListSubs);
    }

    /**
     * Used to handle the result of sku details.
     */
    interface OnQuerySkuDetailsFinishedListener extends BaseHmsResultListener {
        /**
         * When the sku Details query successfully, it should call this method.
         *
         * @param skuType       price type of the queried products.
         * @param productInfoList Details list data of the sku.
         */
        void onQuerySkuDetailsFinished(int skuType, List<ProductInfo> productInfoList);
    }

    /**
     * Used to handle the purchase info.
     */
    interface OnLaunchPurchaseFinishedListener extends BaseHmsResultListener {
        /**
         * When the Purchases update exec successfully, it should call this method.
         *
         * @param payBean purchase data.
         */
        void onLaunchPurchaseFinished(HmsPayBean payBean);
    }

    /**
     * Used to handle the result of billing library.
     */
    interface BaseHmsResultListener {
        /**
         * Call this method While the result library exec exception.
         *
         * @param e the exception.
         */
        void onException(Throwable e);

        /**
         * Used for results that carry a status or return code, such as a refused purchase intent,
         * while onException carries thrown errors.
         */
        void onFail(HmsPayResult result);
    }

    /**
     * Holds one purchase in both forms: the raw JSON string and its parsed object. Keeping the raw
     * string preserves the exact text that the signature and algorithm were issued for.
     */
    static class HmsPayBean {
        private String purchaseOriginData;
        private InAppPurchaseData data;
        private String signature;
        private String signatureAlgorithm;

        HmsPayBean(String purchaseOriginData, String signature, String signatureAlgorithm) throws JSONException {
            this.purchaseOriginData = purchaseOriginData;
            // Parsing happens here, so a malformed string throws JSONException from the
            // constructor; every caller shown catches it and reports it through onException.
            this.data = new InAppPurchaseData(purchaseOriginData);
            this.signature = signature;
            this.signatureAlgorithm = signatureAlgorithm;
        }

        public InAppPurchaseData getData() {
            return data;
        }

        public String getPurchaseOriginData() {
            return purchaseOriginData;
        }

        public String getSignature() {
            return signature;
        }

        public String getSignatureAlgorithm() {
            return signatureAlgorithm;
        }

        @Override
        public String toString() {
            // Shows only the raw strings; the parsed purchase data is left out of the text.
            return "HmsPayBean{" +
                    "purchaseOriginData='" + purchaseOriginData + '\'' +
                    ", signature='" + signature + '\'' +
                    ", signatureAlgorithm='" + signatureAlgorithm + '\'' +
                    '}';
        }
    }
}
