package com.solraren.sdk.commond.Info;

import android.app.Activity;

import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * Starts the auto login; the login type is the account type preferred.
 */
public class LoginInfo extends BaseTaskStartInfo {
    private String loginType;

    public LoginInfo(Activity activity) {
        super(activity);
    }

    public String getLoginType() {
        return loginType;
    }

    public LoginInfo setLoginType(String loginType) {
        this.loginType = loginType;
        return this;
    }
}
