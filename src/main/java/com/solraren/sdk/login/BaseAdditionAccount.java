package com.solraren.sdk.login;

import org.json.JSONObject;

/**
 * A platform identity that a login manager produced. CommonLoginManager puts it into the login,
 * bind or verify request: its type, id, authorize method and params.
 *
 * @param <T> the platform's token type
 */
public abstract class BaseAdditionAccount<T> {

    public abstract AccountType getAccountType();

    public abstract JSONObject getLoginParams();

    public abstract String getAccountId();

    public abstract T getAccountToken();

    public abstract String getNickName();

    /**
     * The server's auth method; by default the type string with "_AUTH", for example "DEVICE_AUTH".
     */
    public String getAuthorizeType() {
        return getAccountType().getName() + "_AUTH";
    }

    public String getAvatar() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    /**
     * An auth code from an earlier user verify; sent as params "authCode" when not blank.
     */
    public String getAuthCode() {
        return null;
    }

    /**
     * True sends the identity to the verify endpoint instead of logging in. Only SdkLoginInfo
     * accounts may answer true.
     */
    public boolean isUserVerify() {
        return false;
    }

    /**
     * True adds "force": 1 to a bind, which moves the identity over from another SDK account.
     */
    public boolean isForceLink() {
        return false;
    }

    /**
     * The account types with the server's type strings. The enum object itself goes into request
     * JSON, so toString() gives the same string as getName().
     */
    public enum AccountType {
        ACCOUNT_TYPE_UNKNOW("UNKNOW"),
        ACCOUNT_TYPE_WECHAT("WECHAT"),
        ACCOUNT_TYPE_FACEBOOK("FACEBOOK"),
        ACCOUNT_TYPE_TWITTER("TWITTER"),
        ACCOUNT_TYPE_TAPTAP("TAPTAP"),
        ACCOUNT_TYPE_MOBILE("MOBILE"),
        ACCOUNT_TYPE_EMAIL("EMAIL"),
        ACCOUNT_TYPE_VISITOR("VISITOR"),
        ACCOUNT_TYPE_CUSTOM_SVC("CUSTOM_SVC"),
        ACCOUNT_TYPE_HMS("HUAWEI"),
        ACCOUNT_TYPE_QIANGUO("QIANGUO"),
        ACCOUNT_TYPE_DEVICE("DEVICE"),
        ACCOUNT_TYPE_VIVO_NET("VIVO_NET"),
        ACCOUNT_TYPE_OPPO_NET("OPPO_NET"),
        ACCOUNT_TYPE_GOOGLE("GOOGLE"),
        ACCOUNT_TYPE_ACCOUNT("ACCOUNT"),
        ACCOUNT_TYPE_NUTAKU("NUTAKU"),
        ACCOUNT_TYPE_GARVEVIO("GARVEVIO"),
        ACCOUNT_TYPE_MARKET_GROUP("MARKET_GROUP");

        private final String name;

        AccountType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * A null or unknown type string gives ACCOUNT_TYPE_UNKNOW.
         */
        public static AccountType parse(String name) {
            if (name != null) {
                for (AccountType type : values()) {
                    if (type.name.equals(name)) {
                        return type;
                    }
                }
            }
            return ACCOUNT_TYPE_UNKNOW;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
