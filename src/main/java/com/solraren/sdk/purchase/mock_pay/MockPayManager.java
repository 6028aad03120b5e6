package com.solraren.sdk.purchase.mock_pay;

import com.solraren.core.SolrarenSDKCallback;
import com.solraren.sdk.commond.task.CmdValidateMockPayReceipt;
import com.solraren.sdk.purchase.func.ServerSettledPayManager;

/**
 * Mock payment for test builds: no store is involved; the server decides whether the order is
 * paid (110 and 104), otherwise the receipt is rejected (103).
 */
public class MockPayManager extends ServerSettledPayManager {
    private static final MockPayManager sInstance = new MockPayManager();

    private MockPayManager() {
    }

    public static MockPayManager getInstance() {
        return sInstance;
    }

    @Override
    protected void validate(String paymentId, SolrarenSDKCallback<String> callback) {
        new CmdValidateMockPayReceipt().validate(paymentId, callback);
    }
}
