/*
 * Receives the outcome of core work: success gets the result and failure gets a SolrarenCoreError.
 */
package com.valderia.core.config.info;

public interface SolrarenCoreCallback<T> {
    void success(T result);

    void failure(SolrarenCoreError error);
}
