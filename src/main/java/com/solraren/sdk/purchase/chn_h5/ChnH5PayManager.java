package com.solraren.sdk.purchase.chn_h5;

import com.solraren.sdk.purchase.func.SolrarenPayInfo;
import com.solraren.sdk.purchase.web.WebPayManager;
import com.solraren.sdk.service.PayManager;

/**
 * CN H5 payment (WeChat or Alipay cashier pages): a web payment whose order is kept as pending
 * before its page opens, so PayManager validates it after the next login.
 */
public class ChnH5PayManager extends WebPayManager {
    private static final ChnH5PayManager sInstance = new ChnH5PayManager();

    private ChnH5PayManager() {
    }

    public static ChnH5PayManager getInstance() {
        return sInstance;
    }

    @Override
    protected void onOpenPage(SolrarenPayInfo payInfo, String paymentId) {
        PayManager.getInStance().savePendingOrder(payInfo.getPayType(), paymentId);
    }
}
