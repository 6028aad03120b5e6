/*
 * Plugs QianGuo into the plain sign-in login flow under the key QIANGUO, building a QianGuoAccount
 * from the id, token and nickname that the base class passes in.
 */
package com.solraren.sdk.qianguo;

import com.solraren.sdk.login.PlainSignInLoginManager;

/**
 * QianGuo sign-in, through the platform's sign-in SDK.
 */
public class QianGuoLoginManager extends PlainSignInLoginManager<QianGuoAccount> {

    private QianGuoLoginManager() {
        super("QIANGUO");
    }

    public static QianGuoLoginManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder class, so the instance is built on the first getInstance call.
     */
    private static class Instance {
        static QianGuoLoginManager instance = new QianGuoLoginManager();
    }

    @Override
    protected QianGuoAccount newAccount(String id, String token, String nickName) {
        return new QianGuoAccount(id, token, nickName);
    }
}
