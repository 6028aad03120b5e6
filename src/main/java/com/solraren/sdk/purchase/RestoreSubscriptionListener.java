/*
 * Callback pair telling whether a subscription restore succeeded or failed, with its error.
 */
package com.solraren.sdk.purchase;

import com.solraren.core.info.SolrarenSDKError;

public interface RestoreSubscriptionListener {
    void restoreSuccess();

    void restoreFailed(SolrarenSDKError error);
}
