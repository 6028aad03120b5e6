package com.solraren.core;

import com.solraren.core.info.SolrarenSDKError;

/**
 * The answer of an SDK call: its result, or the error that stopped it.
 */
public interface SolrarenSDKCallback<T> {
    void success(T t);

    void failure(SolrarenSDKError error);
}
