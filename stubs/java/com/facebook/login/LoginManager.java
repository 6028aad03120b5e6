/*
 * Stand-in for the Facebook SDK (com.facebook.login.LoginManager). There is no Facebook app or web
 * login here: logInWithReadPermissions starts the login screen for a result (request code 64206,
 * as Facebook's), and the result, handed to the registered CallbackManager, completes the login
 * with the user a test or the example registered; with none, the user cancels.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    /** Facebook's request code for its login screen. */
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String LOGIN_ACTION = "com.facebook.stand_in.LOGIN";

    private static final LoginManager instance = new LoginManager();
    private static JSONObject registeredUser;
    private static String registeredToken;

    private FacebookCallback<LoginResult> callback;
    private Collection<String> pendingPermissions;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The next login completes as this Facebook user. */
    public static void standInRegisterUser(String userId, String name, String email) {
        try {
            registeredUser = new JSONObject().put("id", userId).put("name", name).put("email", email);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Back to the default: no user registered, nobody logged in. */
    public static void standInReset() {
        registeredUser = null;
        registeredToken = null;
        instance.callback = null;
        instance.pendingPermissions = null;
        AccessToken.setCurrentAccessToken(null);
    }

    /** The registered user's Graph fields, when the token is the one the stand-in gave; else null. */
    public static JSONObject standInUserFor(AccessToken token) {
        if (token == null || registeredUser == null || !token.getToken().equals(registeredToken)) {
            return null;
        }
        return registeredUser;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManager.Impl) callbackManager).registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return finishLogin();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        pendingPermissions = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent(LOGIN_ACTION), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean finishLogin() {
        if (pendingPermissions == null || callback == null) {
            return false;
        }
        Collection<String> permissions = pendingPermissions;
        pendingPermissions = null;
        if (registeredUser == null) {
            callback.onCancel();
            return true;
        }
        registeredToken = UUID.randomUUID().toString();
        AccessToken token = new AccessToken(registeredToken, null, registeredUser.optString("id"), permissions, null);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
