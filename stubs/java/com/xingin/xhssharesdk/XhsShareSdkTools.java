/*
 * Stand-in for the XHS share SDK (com.xingin.xhssharesdk): whether the XHS app can take a note.
 * The answer is the support code registered through XhsShareSdk.standInRegister (by default -1,
 * not installed).
 */
package com.xingin.xhssharesdk;

import android.content.Context;

import com.xingin.xhssharesdk.core.XhsShareSdk;

public class XhsShareSdkTools {

    /** checkResultCode: 0 supported, -1 not installed, -2 app too old. */
    public static class CheckResult {
        public final int checkResultCode;

        CheckResult(int checkResultCode) {
            this.checkResultCode = checkResultCode;
        }
    }

    private XhsShareSdkTools() {
    }

    public static CheckResult isSupportShareNote(Context context) {
        return new CheckResult(XhsShareSdk.standInSupportCode());
    }
}
