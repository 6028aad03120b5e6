/* Stand-in for Twitter Kit (com.twitter.sdk.android.core.identity.TwitterAuthClient): sign-in. authorize starts the sign-in screen for a result (request code 140, as Twitter Kit's); the result, handed to onActivityResult, completes with the user a test or the example registered, else the user cancels (a TwitterAuthException). */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.util.UUID;

public class TwitterAuthClient {
    public static final String AUTHORIZE_ACTION = "com.twitter.stand_in.AUTHORIZE";

    private static long registeredId;
    private static String registeredName;
    private static String registeredEmail;
    private static TwitterAuthToken issued;

    private Callback<TwitterSession> pending;

    /** The next sign-in completes as this Twitter user. */
    public static void standInRegisterUser(long userId, String userName, String email) {
        registeredId = userId;
        registeredName = userName;
        registeredEmail = email;
    }

    /** Back to the default: no user registered, no session. */
    public static void standInReset() {
        registeredName = null;
        registeredEmail = null;
        issued = null;
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /** The registered user, when the session is the one the stand-in gave; else null. */
    public static User standInUserOf(TwitterSession session, boolean includeEmail) {
        if (session == null || issued == null || session.getAuthToken() != issued) {
            return null;
        }
        return new User(String.valueOf(registeredId), registeredName, includeEmail ? registeredEmail : null,
                "https://pbs.twimg.example/" + registeredId + "_normal.png", "");
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent(AUTHORIZE_ACTION), TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (registeredName == null) {
            callback.failure(new TwitterAuthException("Authorization failed, request was canceled."));
            return;
        }
        issued = new TwitterAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        TwitterSession session = new TwitterSession(issued, registeredId, registeredName);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session, null));
    }
}
