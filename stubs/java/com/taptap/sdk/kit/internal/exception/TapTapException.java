/* Stand-in for the TapTap SDK (com.taptap.sdk.kit.internal.exception.TapTapException): a failed TapTap call. */
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends Exception {
    private final int code;

    public TapTapException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
