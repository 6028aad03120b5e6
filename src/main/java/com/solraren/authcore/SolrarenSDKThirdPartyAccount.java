/*
 * A value type for one linked platform account. It can be created only through Builder, because
 * the constructor is private and the fields have no setters outside it.
 */
package com.solraren.authcore;

/**
 * One platform account linked to the SDK account.
 */
public class SolrarenSDKThirdPartyAccount {
    private SolrarenSDKAccountType type;
    private String id;
    private String nickname;
    private String avatar;
    private String email;

    private SolrarenSDKThirdPartyAccount() {
    }

    public SolrarenSDKAccountType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        // The avatar is left out of the string form.
        return "SolrarenSDKThirdPartyAccount{" +
                "type=" + type +
                ", id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", email='" + email + '\'' +
                '}';
    }

    /**
     * Each Builder wraps exactly one instance. build returns that same object rather than a copy,
     * so setter calls made after build still change it, and calling build twice gives the same
     * account.
     */
    public static class Builder {
        private final SolrarenSDKThirdPartyAccount account = new SolrarenSDKThirdPartyAccount();

        public Builder setType(SolrarenSDKAccountType type) {
            account.type = type;
            return this;
        }

        public Builder setId(String id) {
            account.id = id;
            return this;
        }

        public Builder setNickname(String nickname) {
            account.nickname = nickname;
            return this;
        }

        public Builder setAvatar(String avatar) {
            account.avatar = avatar;
            return this;
        }

        public Builder setEmail(String email) {
            account.email = email;
            return this;
        }

        public SolrarenSDKThirdPartyAccount build() {
            return account;
        }
    }
}
