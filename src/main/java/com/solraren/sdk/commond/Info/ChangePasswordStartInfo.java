/*
 * Carries the context, through the base start info, and both passwords as given, fixed at
 * construction. Nothing here checks them, so null, blank or equal values pass through unchanged.
 */
package com.solraren.sdk.commond.Info;

import android.content.Context;

import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * The old and new password of the current account.
 */
public class ChangePasswordStartInfo extends BaseTaskStartInfo {
    private final String oldPassword;
    private final String newPassword;

    public ChangePasswordStartInfo(Context context, String oldPassword, String newPassword) {
        super(context);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }
}
