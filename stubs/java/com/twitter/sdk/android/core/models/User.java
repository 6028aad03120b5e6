/* Stand-in for Twitter Kit (com.twitter.sdk.android.core.models.User): a Twitter user. */
package com.twitter.sdk.android.core.models;

/**
 * Keeps only five of the many fields of Twitter Kit's User.
 */
public class User {
    public final String idStr;
    public final String name;
    public final String email;
    public final String profileImageUrl;
    public final String description;

    public User(String idStr, String name, String email, String profileImageUrl, String description) {
        this.idStr = idStr;
        this.name = name;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
        this.description = description;
    }
}
