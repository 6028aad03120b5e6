/* Stand-in for Twitter Kit (com.twitter.sdk.android.core.TwitterAuthException): a sign-in that failed or was cancelled. */
package com.twitter.sdk.android.core;

public class TwitterAuthException extends TwitterException {
    public TwitterAuthException(String message) {
        super(message);
    }
}
