package com.solraren.sdk.purchase.nutaku;

import com.solraren.sdk.bean.ValidatePayResult;
import com.solraren.sdk.commond.task.CmdValidateNutakuPayReceipt;
import com.solraren.sdk.purchase.func.PlainStorePayManager;

/**
 * Nutaku payment: pays the order in the Nutaku store, then asks the server to validate it.
 */
public class NutakuPayManager extends PlainStorePayManager {
    private static final NutakuPayManager sInstance = new NutakuPayManager();

    private NutakuPayManager() {
        super("NUTAKU");
    }

    public static NutakuPayManager getInstance() {
        return sInstance;
    }

    @Override
    protected ValidatePayResult validate(String paymentId, String token) {
        return new CmdValidateNutakuPayReceipt().validateNutakuPay(paymentId);
    }
}
