/* Stand-in for the Myket in-app billing helper (com.solraren.sdk.purchase.my_ket.util, the IAB v3 helper as adapted by Myket): only the members the SDK calls. Purchases come from stub.store.StoreLedger (store "MYKET"); one is paid only when a test marked it so. As with the real helper, a purchase result arrives only when the host hands its onActivityResult to handleActivityResult. */
package com.solraren.sdk.purchase.my_ket.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (" + response + ")";
    }
}
