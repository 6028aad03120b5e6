package com.solraren.sdk.realname;

import com.IPublic;
import com.solraren.core.info.SolrarenSDKError;

/**
 * Result of a paid amount check.
 */
public interface SolrarenSDKFetchPaidAmountCallback extends IPublic {
    void onSuccess(SolrarenSDKRealnamePaidAmountInfo info);

    void onFail(SolrarenSDKError error);
}
