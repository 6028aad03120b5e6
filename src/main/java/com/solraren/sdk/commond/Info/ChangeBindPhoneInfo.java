package com.solraren.sdk.commond.Info;

import android.app.Activity;

import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * Moves the account's bound phone from the old number to the new one, with the code sent to each
 * and the ID card of the owner.
 */
public class ChangeBindPhoneInfo extends BaseTaskStartInfo {
    private final String oldCode;
    private final String newCode;
    private final String oldPhone;
    private final String newPhone;
    private final String idCard;

    public ChangeBindPhoneInfo(Activity activity, String oldCode, String newCode, String oldPhone, String newPhone, String idCard) {
        super(activity);
        this.oldCode = oldCode;
        this.newCode = newCode;
        this.oldPhone = oldPhone;
        this.newPhone = newPhone;
        this.idCard = idCard;
    }

    public String getOldCode() {
        return oldCode;
    }

    public String getNewCode() {
        return newCode;
    }

    public String getOldPhone() {
        return oldPhone;
    }

    public String getNewPhone() {
        return newPhone;
    }

    public String getIdCard() {
        return idCard;
    }
}
