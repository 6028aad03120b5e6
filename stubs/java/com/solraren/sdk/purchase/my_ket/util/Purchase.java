/* Stand-in for the Myket in-app billing helper (com.solraren.sdk.purchase.my_ket.util, the IAB v3 helper as adapted by Myket): only the members the SDK calls. Purchases come from stub.store.StoreLedger (store "MYKET"); one is paid only when a test marked it so. As with the real helper, a purchase result arrives only when the host hands its onActivityResult to handleActivityResult. */
package com.solraren.sdk.purchase.my_ket.util;

public class Purchase {
    private final String sku;
    private final String token;
    private final String developerPayload;

    public Purchase(String sku, String token, String developerPayload) {
        this.sku = sku;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
