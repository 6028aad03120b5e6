package com.solraren.authcore;

import com.solraren.core.transform.SolrarenTransMaker;
import com.solraren.sdk.login.account.CommonAccount;
import com.solraren.sdk.login.account.CommonAccountManager;

/**
 * What the game gets after a login: the SDK account id, its session token and the linked platform
 * accounts. It is a snapshot built from the stored CommonAccount.
 */
public class SolrarenSDKAccessToken {
    private String uid;
    private String sessionToken;
    private String account_type;
    private boolean new_account;
    private boolean has_password;
    private long lastLoginTimestamp;
    private int showActiveOK;
    private SolrarenSDKLinkedAccount linkedAccount;
    private CommonAccount.ExtValues extValue;
    private UserVerifyResult userVerifyResult;

    private SolrarenSDKAccessToken() {
    }

    /**
     * The token of the account logged in now, or null when nobody is logged in.
     */
    public static SolrarenSDKAccessToken currentAccessToken() {
        CommonAccount account = CommonAccountManager.getInstance(null).getCurrentAccount();
        if (account == null) {
            return null;
        }
        return parse(account);
    }

    /**
     * A null account gives null.
     */
    public static SolrarenSDKAccessToken parse(CommonAccount account) {
        if (account == null) {
            return null;
        }
        SolrarenSDKAccessToken token = new SolrarenSDKAccessToken();
        token.uid = account.getGameAccountId();
        token.sessionToken = account.getSessionToken();
        token.account_type = account.getAccountType();
        token.new_account = account.isNewAccount();
        token.has_password = account.isHas_password();
        token.lastLoginTimestamp = account.getLastLoginTime();
        token.showActiveOK = account.getShowActiveOK();
        token.extValue = account.getExtValues();
        token.userVerifyResult = account.getUserVerifyResult();
        token.linkedAccount = new SolrarenSDKLinkedAccount();
        SolrarenTransMaker.transform(token.linkedAccount, account);
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * The server type string of the login that made this session, for example "DEVICE".
     */
    public String getAccount_type() {
        return account_type;
    }

    public boolean isNew_account() {
        return new_account;
    }

    /**
     * Whether the account has a password (set by a link, a reset or a change of password).
     */
    public boolean isHas_password() {
        return has_password;
    }

    /**
     * Seconds since the epoch, as the server sent it.
     */
    public long getLastLoginTimestamp() {
        return lastLoginTimestamp;
    }

    public int getShowActiveOK() {
        return showActiveOK;
    }

    public SolrarenSDKLinkedAccount getLinkedAccount() {
        return linkedAccount;
    }

    /**
     * Never null; an account without ext values gives empty ones.
     */
    public CommonAccount.ExtValues getExtValue() {
        return extValue;
    }

    /**
     * Set only on the result of a user-verify login; null otherwise.
     */
    public UserVerifyResult getUserVerifyResult() {
        return userVerifyResult;
    }

    @Override
    public String toString() {
        return "SolrarenSDKAccessToken{" +
                "uid='" + uid + '\'' +
                ", account_type='" + account_type + '\'' +
                ", new_account=" + new_account +
                ", linkedAccount=" + linkedAccount +
                '}';
    }

    /**
     * What the server's user-verify endpoint answers: an auth code that a later login or link
     * carries, and the identity it verified.
     */
    public static class UserVerifyResult {
        private final String authCode;
        private final String uid;
        private final String puid;
        private final String openId;
        private final String unionId;
        private final String phoneNum;

        public UserVerifyResult(String authCode, String uid, String puid, String openId, String unionId, String phoneNum) {
            this.authCode = authCode;
            this.uid = uid;
            this.puid = puid;
            this.openId = openId;
            this.unionId = unionId;
            this.phoneNum = phoneNum;
        }

        public String getAuthCode() {
            return authCode;
        }

        public String getUid() {
            return uid;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        @Override
        public String toString() {
            return "UserVerifyResult{" +
                    "uid='" + uid + '\'' +
                    ", puid='" + puid + '\'' +
                    ", openId='" + openId + '\'' +
                    ", unionId='" + unionId + '\'' +
                    ", phoneNum='" + phoneNum + '\'' +
                    '}';
        }
    }
}
