package com.solraren.sdk.commond.Info;

/**
 * What the role report finishes with: the server's message.
 */
public class RoleLoadFinishMessage {
    private final String msg;

    public RoleLoadFinishMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
