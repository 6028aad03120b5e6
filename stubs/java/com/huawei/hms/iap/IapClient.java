/* Stand-in for Huawei HMS IAP 6.x (com.huawei.hms.iap): only the members the SDK calls. Products and purchases come from stub.store.StoreLedger (store "HUAWEI", product type "0" consumable, "2" subscription); a purchase is paid only when a test marked it so, otherwise it ends as cancelled (60000). */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stub.store.StoreLedger;

/**
 * The purchase screen started by createPurchaseIntent is the HMS cashier: its result reaches the
 * app when the host activity gets onActivityResult, and parsePurchaseResultInfoFromIntent then
 * answers for the purchase that screen was started for.
 */
public class IapClient {
    static final String STORE = "HUAWEI";
    /** The purchase the last cashier screen was started for. */
    private static PurchaseIntentReq pendingPurchase;

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    private static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    /**
     * Always succeeds here; the real isEnvReady fails, for example, when no HUAWEI ID is signed
     * in.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        return done(new IsEnvReadyResult());
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (StoreLedger.Entry entry : StoreLedger.owned(STORE, String.valueOf(req.getPriceType()))) {
            data.add(purchaseData(entry));
            // Each signature is an empty string, where HMS returns a signature over the purchase
            // data.
            signatures.add("");
        }
        return done(new OwnedPurchasesResult(data, signatures));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> list = new ArrayList<>();
        for (String id : req.getProductIds()) {
            StoreLedger.Product product = StoreLedger.product(STORE, id);
            if (product != null && product.type.equals(String.valueOf(req.getPriceType()))) {
                list.add(new ProductInfo(product.productId, req.getPriceType(), product.priceMicros, product.currency));
            }
        }
        return done(new ProductInfoResult(list));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (StoreLedger.product(STORE, req.getProductId()) == null) {
            return done(new PurchaseIntentResult(new Status(60003, "product invalid", null)));
        }
        synchronized (IapClient.class) {
            pendingPurchase = req;
        }
        Intent cashier = new Intent("com.huawei.hms.iap.PAY").setPackage("com.huawei.hwid")
                .putExtra("productId", req.getProductId());
        return done(new PurchaseIntentResult(new Status(0, "success", cashier)));
    }

    /**
     * Ignores data and answers for the last purchase started, unlike HMS, which reads the result
     * from the returned Intent.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        PurchaseIntentReq req;
        synchronized (IapClient.class) {
            req = pendingPurchase;
            pendingPurchase = null;
        }
        if (req == null) {
            return new PurchaseResultInfo(-1, "no purchase", null, null);
        }
        StoreLedger.Entry entry = StoreLedger.buy(STORE, req.getProductId(), String.valueOf(req.getPriceType()), null, req.getDeveloperPayload());
        if (entry == null) {
            return new PurchaseResultInfo(60000, "user cancel", null, null);
        }
        // The signature is empty here; HMS signs the purchase data.
        return new PurchaseResultInfo(0, "success", purchaseData(entry), "");
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        boolean consumed = StoreLedger.consume(req.getPurchaseToken());
        return done(consumed ? new ConsumeOwnedPurchaseResult(0, "success")
                : new ConsumeOwnedPurchaseResult(60051, "product not owned"));
    }

    private String purchaseData(StoreLedger.Entry entry) {
        try {
            return new JSONObject().put("orderId", entry.orderId).put("packageName", activity.getPackageName())
                    .put("productId", entry.productId).put("purchaseToken", entry.token).put("purchaseTime", entry.time)
                    .put("purchaseState", 0).put("purchaseType", Integer.parseInt(entry.type))
                    .put("developerPayload", entry.payload).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
