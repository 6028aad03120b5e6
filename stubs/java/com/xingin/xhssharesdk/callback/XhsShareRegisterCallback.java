/*
 * Stand-in for the XHS share SDK (com.xingin.xhssharesdk): the result of registering the app.
 */
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage, Exception exception);
}
