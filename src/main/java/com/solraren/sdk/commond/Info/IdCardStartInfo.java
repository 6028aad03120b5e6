/*
 * Carries an ID card number and a real name, with the context held by the base start info. Both
 * are set once at construction, and nothing here checks their format or whether they are blank.
 */
package com.solraren.sdk.commond.Info;

import android.content.Context;

import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * An ID card number and the name on it.
 */
public class IdCardStartInfo extends BaseTaskStartInfo {
    private final String idCardNum;
    private final String realName;

    public IdCardStartInfo(Context context, String idCardNum, String realName) {
        super(context);
        this.idCardNum = idCardNum;
        this.realName = realName;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public String getRealName() {
        return realName;
    }
}
