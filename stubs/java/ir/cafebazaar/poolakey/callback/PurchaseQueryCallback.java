/* Stand-in for Cafe Bazaar Poolakey 2.x (ir.cafebazaar.poolakey): only the members the SDK calls. Purchases come from stub.store.StoreLedger (store "BAZAAR"); one is paid only when a test marked it so, otherwise the purchase is cancelled. Callbacks arrive on the main looper. */
package ir.cafebazaar.poolakey.callback;

import java.util.List;

import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PurchaseQueryCallback {
    Function1<List<PurchaseInfo>, Unit> succeed;
    Function1<Throwable, Unit> failed;

    public void querySucceed(Function1<List<PurchaseInfo>, Unit> block) {
        succeed = block;
    }

    public void queryFailed(Function1<Throwable, Unit> block) {
        failed = block;
    }

    public void fireSucceed(List<PurchaseInfo> purchases) {
        if (succeed != null) {
            succeed.invoke(purchases);
        }
    }
}
