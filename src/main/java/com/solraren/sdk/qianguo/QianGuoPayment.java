package com.solraren.sdk.qianguo;

import com.solraren.sdk.purchase.func.PlainStorePayManager;

/**
 * QianGuo payment: the order is paid in the QianGuo channel, which notifies the pay server
 * itself, so the purchase ends with 110 and reaches the game through polling.
 */
public class QianGuoPayment extends PlainStorePayManager {
    private static final QianGuoPayment sInstance = new QianGuoPayment();

    private QianGuoPayment() {
        super("QIANGUO");
    }

    public static QianGuoPayment getInstance() {
        return sInstance;
    }
}
