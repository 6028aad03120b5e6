package com.solraren.sdk.commond.Info;

/**
 * What the exit-game task finishes with.
 */
public class ExitGameFinishMessage {
    private final String msg;

    public ExitGameFinishMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
