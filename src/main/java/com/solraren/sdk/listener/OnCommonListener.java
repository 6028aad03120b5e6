package com.solraren.sdk.listener;

import com.valderia.core.config.info.SolrarenCoreError;

/**
 * The outcome of an SDK step that answers with a string.
 */
public interface OnCommonListener {
    void onSuccess(String result);

    void onFailed(SolrarenCoreError error);
}
