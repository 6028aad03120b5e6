/* Stand-in for Cafe Bazaar Poolakey 2.x (ir.cafebazaar.poolakey): only the members the SDK calls. Purchases come from stub.store.StoreLedger (store "BAZAAR"); one is paid only when a test marked it so, otherwise the purchase is cancelled. Callbacks arrive on the main looper. */
package ir.cafebazaar.poolakey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultRegistry;

import java.util.ArrayList;
import java.util.List;

import ir.cafebazaar.poolakey.callback.ConnectionCallback;
import ir.cafebazaar.poolakey.callback.ConsumeCallback;
import ir.cafebazaar.poolakey.callback.PurchaseCallback;
import ir.cafebazaar.poolakey.callback.PurchaseQueryCallback;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.request.PurchaseRequest;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import stub.store.StoreLedger;

/**
 * Always connects and answers every query from StoreLedger, unlike Poolakey, which talks to the
 * Bazaar app and reports connectionFailed when it cannot reach it.
 */
public class Payment {
    static final String STORE = "BAZAAR";

    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The configuration is ignored, so no purchase signature is checked against the key of
     * SecurityCheck.Enable, as Poolakey does.
     */
    public Payment(Context context, PaymentConfiguration config) {
    }

    public Connection connect(Function1<ConnectionCallback, Unit> callback) {
        final ConnectionCallback connectionCallback = new ConnectionCallback();
        callback.invoke(connectionCallback);
        main.post(new Runnable() {
            @Override
            public void run() {
                connectionCallback.fireSucceed();
            }
        });
        return new Connection() {
            @Override
            public void disconnect() {
                connectionCallback.fireDisconnected();
            }
        };
    }

    public void getPurchasedProducts(Function1<PurchaseQueryCallback, Unit> callback) {
        final PurchaseQueryCallback queryCallback = new PurchaseQueryCallback();
        callback.invoke(queryCallback);
        final List<PurchaseInfo> list = new ArrayList<>();
        for (StoreLedger.Entry entry : StoreLedger.owned(STORE, null)) {
            list.add(new PurchaseInfo(entry.productId, entry.token, entry.payload));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                queryCallback.fireSucceed(list);
            }
        });
    }

    public void consumeProduct(final String purchaseToken, Function1<ConsumeCallback, Unit> callback) {
        final ConsumeCallback consumeCallback = new ConsumeCallback();
        callback.invoke(consumeCallback);
        final boolean consumed = StoreLedger.consume(purchaseToken);
        main.post(new Runnable() {
            @Override
            public void run() {
                consumeCallback.fire(consumed);
            }
        });
    }

    /**
     * No Bazaar purchase screen is launched through the registry, unlike Poolakey.
     */
    public void purchaseProduct(ActivityResultRegistry registry, PurchaseRequest request, Function1<PurchaseCallback, Unit> callback) {
        final PurchaseCallback purchaseCallback = new PurchaseCallback();
        callback.invoke(purchaseCallback);
        StoreLedger.Entry entry = StoreLedger.buy(STORE, request.getProductId(), "inapp", null, request.getPayload());
        final PurchaseInfo info = entry == null ? null : new PurchaseInfo(entry.productId, entry.token, entry.payload);
        main.post(new Runnable() {
            @Override
            public void run() {
                purchaseCallback.fire(info);
            }
        });
    }
}
