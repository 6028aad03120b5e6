/* Stand-in for Cafe Bazaar Poolakey 2.x (ir.cafebazaar.poolakey): only the members the SDK calls. Purchases come from stub.store.StoreLedger (store "BAZAAR"); one is paid only when a test marked it so, otherwise the purchase is cancelled. Callbacks arrive on the main looper. */
package ir.cafebazaar.poolakey.callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ConsumeCallback {
    Function0<Unit> succeed;
    Function1<Throwable, Unit> failed;

    public void consumeSucceed(Function0<Unit> block) {
        succeed = block;
    }

    public void consumeFailed(Function1<Throwable, Unit> block) {
        failed = block;
    }

    public void fire(boolean consumed) {
        if (consumed && succeed != null) {
            succeed.invoke();
        } else if (!consumed && failed != null) {
            failed.invoke(new IllegalStateException("purchase not owned"));
        }
    }
}
