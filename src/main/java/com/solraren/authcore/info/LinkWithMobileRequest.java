/*
 * Holds the inputs for linking a phone number. The number and its SMS code are fixed at
 * construction, while the force-link, one-click, auth-code and password fields are only read back
 * and keep false or null here.
 */
package com.solraren.authcore.info;

/**
 * Links a phone number, proven by the SMS code sent to it.
 */
public class LinkWithMobileRequest {
    private final String phoneNumber;
    private final String code;
    private boolean forceLink;
    private boolean oneClick;
    private String authCode;
    private String pwd;

    public LinkWithMobileRequest(String phoneNumber, String code) {
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCode() {
        return code;
    }

    public boolean isForceLink() {
        return forceLink;
    }

    public boolean isOneClick() {
        return oneClick;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * Prints only the phone number and the two flags; the code, auth code and password never
     * appear in it.
     */
    @Override
    public String toString() {
        return "LinkWithMobileRequest{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", forceLink=" + forceLink +
                ", oneClick=" + oneClick +
                '}';
    }
}
