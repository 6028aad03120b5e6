package com.solraren.sdk.purchase.hms;

/**
 * A failed HMS IAP step: the status code and message HMS gave, or an exception (status -1).
 */
public class HmsPayResult {
    private final int statusCode;
    private final String statusMsg;

    public HmsPayResult(Throwable e) {
        this(-1, String.valueOf(e));
    }

    public HmsPayResult(int statusCode, String statusMsg) {
        this.statusCode = statusCode;
        this.statusMsg = statusMsg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    @Override
    public String toString() {
        return "HmsPayResult{statusCode=" + statusCode + ", statusMsg='" + statusMsg + "'}";
    }
}
