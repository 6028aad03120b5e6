package com.solraren.authcore;

/**
 * The account types as the game sees them. Each one carries the server's type string, which is
 * what getName(), toString() and parse() use.
 */
public enum SolrarenSDKAccountType {
    Unknow("UNKNOW"),
    Device("DEVICE"),
    Google("GOOGLE"),
    Facebook("FACEBOOK"),
    WeChat("WECHAT"),
    Visitor("VISITOR"),
    Account("ACCOUNT"),
    Email("EMAIL"),
    Mobile("MOBILE"),
    OPPO_NET("OPPO_NET"),
    Twitter("TWITTER"),
    GARVEVIO("GARVEVIO"),
    NUTAKU("NUTAKU"),
    HUAWEI("HUAWEI"),
    TapTap("TAPTAP"),
    QIANGUO("QIANGUO"),
    CUSTOM_SVC("CUSTOM_SVC");

    /**
     * The server's type string. Enum's own name() is the Java constant name, so the readable name
     * is kept in this field.
     */
    final String name;

    SolrarenSDKAccountType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A null or unknown type string gives Unknow.
     */
    public static SolrarenSDKAccountType parse(String name) {
        if (name != null) {
            for (SolrarenSDKAccountType type : values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
        }
        return Unknow;
    }

    @Override
    public String toString() {
        return name;
    }
}
