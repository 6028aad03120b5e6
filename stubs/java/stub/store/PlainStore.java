// Plain store stand-in for the payment SDKs of OPPO, VIVO, LD, Nutaku, ONE store and Alipay, which no first-commit line names.
package stub.store;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain store stand-in for the payment SDKs no first-commit line names (OPPO, VIVO, LD, Nutaku,
 * ONE store, Alipay): the payment of an order is paid only when a test marked
 * the product paid in StoreLedger, otherwise the user cancels. Every request, and every lifecycle
 * report of a channel SDK (LD's init, login and teardown), is kept so it can be read back.
 * Answers arrive on the main looper.
 */
public final class PlainStore {

    /** A payment request as the store received it. */
    public static final class Request {
        public final String store;
        public final String orderId;
        public final String productId;
        public final String price;

        Request(String store, String orderId, String productId, String price) {
            this.store = store;
            this.orderId = orderId;
            this.productId = productId;
            this.price = price;
        }
    }

    public interface PayCallback {
        void onPaid(String orderId, String token);

        void onCancel(String message);
    }

    private static final List<Request> requests = new CopyOnWriteArrayList<>();

    private PlainStore() {
    }

    public static void pay(Activity activity, String store, final String orderId, String productId, String price, final PayCallback callback) {
        requests.add(new Request(store, orderId, productId, price));
        final StoreLedger.Entry entry = StoreLedger.buy(store, productId, "inapp", orderId, orderId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (entry != null) {
                    callback.onPaid(orderId, entry.token);
                } else {
                    callback.onCancel("pay cancel");
                }
            }
        });
    }

    /** The paid purchases of the store not consumed yet: {productId, token} pairs. */
    public static List<String[]> owned(String store) {
        List<String[]> list = new java.util.ArrayList<>();
        for (StoreLedger.Entry entry : StoreLedger.owned(store, null)) {
            list.add(new String[]{entry.productId, entry.token});
        }
        return list;
    }

    private static final List<String> reports = new CopyOnWriteArrayList<>();

    /** Keeps a lifecycle report of a channel SDK (init, login, destroy) as "store:event". */
    public static void report(String store, String event) {
        reports.add(store + ":" + event);
    }

    /** The lifecycle reports so far, oldest first. */
    public static List<String> reports() {
        return reports;
    }

    /** The payments requested so far, oldest first. */
    public static List<Request> requests() {
        return requests;
    }

    public static void reset() {
        requests.clear();
        reports.clear();
    }
}
