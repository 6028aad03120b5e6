/* Stand-in for Cafe Bazaar Poolakey 2.x (ir.cafebazaar.poolakey): only the members the SDK calls. Purchases come from stub.store.StoreLedger (store "BAZAAR"); one is paid only when a test marked it so, otherwise the purchase is cancelled. Callbacks arrive on the main looper. */
package ir.cafebazaar.poolakey.callback;

import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class PurchaseCallback {
    Function0<Unit> flowBegan;
    Function1<Throwable, Unit> failedToBegin;
    Function1<PurchaseInfo, Unit> succeed;
    Function0<Unit> canceled;
    Function1<Throwable, Unit> failed;

    public void purchaseFlowBegan(Function0<Unit> block) {
        flowBegan = block;
    }

    public void failedToBeginFlow(Function1<Throwable, Unit> block) {
        failedToBegin = block;
    }

    public void purchaseSucceed(Function1<PurchaseInfo, Unit> block) {
        succeed = block;
    }

    public void purchaseCanceled(Function0<Unit> block) {
        canceled = block;
    }

    public void purchaseFailed(Function1<Throwable, Unit> block) {
        failed = block;
    }

    /** Reports the flow: began, then paid (info not null) or cancelled. */
    public void fire(PurchaseInfo info) {
        if (flowBegan != null) {
            flowBegan.invoke();
        }
        if (info != null) {
            if (succeed != null) {
                succeed.invoke(info);
            }
        } else if (canceled != null) {
            canceled.invoke();
        }
    }
}
