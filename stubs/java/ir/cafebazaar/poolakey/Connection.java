/* Stand-in for Cafe Bazaar Poolakey 2.x (ir.cafebazaar.poolakey): only the members the SDK calls. Purchases come from stub.store.StoreLedger (store "BAZAAR"); one is paid only when a test marked it so, otherwise the purchase is cancelled. Callbacks arrive on the main looper. */
package ir.cafebazaar.poolakey;

public interface Connection {
    void disconnect();
}
