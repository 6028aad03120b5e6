package com.solraren.sdk.purchase.epoint;

import com.solraren.core.SolrarenSDKCallback;
import com.solraren.sdk.commond.task.CmdValidateEpointPayReceipt;
import com.solraren.sdk.purchase.func.ServerSettledPayManager;

/**
 * E-point payment: the order is paid from the player's e-point balance on the server (110 and
 * 104); a refusal (e.g. too small a balance) is reported as 103.
 */
public class EpointPayManager extends ServerSettledPayManager {
    private static final EpointPayManager sInstance = new EpointPayManager();

    private EpointPayManager() {
    }

    public static EpointPayManager getInstance() {
        return sInstance;
    }

    @Override
    protected void validate(String paymentId, SolrarenSDKCallback<String> callback) {
        new CmdValidateEpointPayReceipt().validate(paymentId, callback);
    }
}
