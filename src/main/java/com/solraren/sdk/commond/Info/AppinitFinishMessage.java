/*
 * Wraps one message string, set once at construction and never changed.
 */
package com.solraren.sdk.commond.Info;

/**
 * What app init finishes with.
 */
public class AppinitFinishMessage {
    private final String msg;

    public AppinitFinishMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
