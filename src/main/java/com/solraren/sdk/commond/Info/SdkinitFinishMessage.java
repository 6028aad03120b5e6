/*
 * Holds the single message string an SDK init task finishes with, fixed at construction.
 */
package com.solraren.sdk.commond.Info;

/**
 * What SDK init finishes with.
 */
public class SdkinitFinishMessage {
    private final String msg;

    public SdkinitFinishMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
