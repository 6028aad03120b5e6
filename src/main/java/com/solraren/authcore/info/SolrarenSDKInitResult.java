package com.solraren.authcore.info;

/**
 * The result of a successful SDK init; it carries nothing.
 */
public class SolrarenSDKInitResult {
    public SolrarenSDKInitResult() {
    }
}
