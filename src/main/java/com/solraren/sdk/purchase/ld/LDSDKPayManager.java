package com.solraren.sdk.purchase.ld;

import com.solraren.sdk.bean.ValidatePayResult;
import com.solraren.sdk.commond.task.CmdValidateLDPayReceipt;
import com.solraren.sdk.purchase.func.PlainStorePayManager;

/**
 * LD payment: pays the order through the LD SDK, then asks the server to validate it with the LD
 * order id.
 */
public class LDSDKPayManager extends PlainStorePayManager {
    private static final LDSDKPayManager sInstance = new LDSDKPayManager();

    private LDSDKPayManager() {
        super("LD");
    }

    public static LDSDKPayManager getInstance() {
        return sInstance;
    }

    @Override
    protected ValidatePayResult validate(String paymentId, String token) {
        return new CmdValidateLDPayReceipt().validateLDPay(paymentId, token);
    }
}
