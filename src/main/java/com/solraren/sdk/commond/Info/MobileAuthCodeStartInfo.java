/*
 * Carries a mobile request's inputs to its task. The phone number is fixed when the object is
 * built, while the SMS code, one-click flag and password are filled in afterwards through setters.
 */
package com.solraren.sdk.commond.Info;

import android.content.Context;

/**
 * A mobile login, link, code request or password reset.
 */
public class MobileAuthCodeStartInfo extends SingleLoginTypeStartInfo {
    private final String phoneNumber;
    /**
     * Unset until setCode is called, so it is null for a request that carries no SMS code;
     * likewise pwd stays null and isOneClickLogin stays false unless they are set.
     */
    private String code;
    private boolean isOneClickLogin;
    private String pwd;

    public MobileAuthCodeStartInfo(Context context, boolean createAccount, String activeCode, String phoneNumber) {
        super(context, createAccount, activeCode);
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean getIsOneClickLogin() {
        return isOneClickLogin;
    }

    public void setIsOneClickLogin(boolean isOneClickLogin) {
        this.isOneClickLogin = isOneClickLogin;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
